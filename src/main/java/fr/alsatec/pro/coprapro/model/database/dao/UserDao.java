/*
 * Declares User storage: LiveData reads by id, the latest user, or a count; a one-shot Single;
 * writes returning an id or row count.
 */
package fr.alsatec.pro.coprapro.model.database.dao;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.entities.User;

import io.reactivex.Single;

public interface UserDao {

    LiveData<User> getUser(int userId);

    LiveData<User> getLastUser();

    Single<User> getLastUserRX();

    LiveData<Integer> countUsers();

    long insertUser(User user);

    int updateUser(User user);

    int deleteUser(int userId);

    int deleteAllUser();
}
