package fr.alsatec.pro.coprapro.model.database.repositories;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.database.dao.UserDao;
import fr.alsatec.pro.coprapro.model.entities.User;

import io.reactivex.Single;

/**<p>The repository of the users database</p>
 */
public class UserDataRepository {

    /**<p>Static instance of this repository</p>*/
    private static UserDataRepository instance;

    /**<p>The dao attached to this repository</p>*/
    private final UserDao userDao;

    /**<p>Return only one instance of this repository</p>
     * @param userDao dao attached to this repository
     * @return static unique instance of this repository
     */
    public static synchronized UserDataRepository getInstance(UserDao userDao){
        // The first call fixes the shared instance. A different dao passed later is ignored.
        if(instance == null){
            instance = new UserDataRepository(userDao);
        }
        return instance;
    }

    /**<p>Constructor</p>*/
    public UserDataRepository(UserDao userDao) {
        this.userDao = userDao;
    }

    /**<p>Insert an user in database.</p>*/
    public void createUser(User user){
        userDao.insertUser(user);
    }

    /**<p>Get an user with id.</p>*/
    public LiveData<User> getUser(int userId){
        return userDao.getUser(userId);
    }

    /**<p>Get last user.</p>*/
    public LiveData<User> getLastUser(){
        // This LiveData keeps delivering as the table changes, while getLastUserRX gives a single
        // value and ends.
        return userDao.getLastUser();
    }

    /**<p>Get last user, RXJAVA method.</p>*/
    public Single<User> getLastUserRX(){
        // In Room, a Single query that finds no row signals an error instead of emitting null, so
        // callers must handle an empty table.
        return userDao.getLastUserRX();
    }

    /**<p>Count number of users.</p>*/
    public LiveData<Integer> countUsers(){
        return userDao.countUsers();
    }

    /**<p>Update an user.</p>*/
    public void updateUser(User user){
        userDao.updateUser(user);
    }

    /**<p>Delete an user with id.</p>*/
    public void deleteUser(int userId){
        userDao.deleteUser(userId);
    }

    /**<p>Delete all user.</p>*/
    public void deleteAllUser(){
        // Every user row is removed in one dao call.
        userDao.deleteAllUser();
    }
}
