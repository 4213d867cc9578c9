/*
 * Room database that hands out one DAO for each stored entity type, through one process-wide
 * instance. getInstance creates the database lazily on the first call, under a lock, and every
 * later call returns the same object.
 */
package fr.alsatec.pro.coprapro.model.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.model.database.dao.ArticleDao;
import fr.alsatec.pro.coprapro.model.database.dao.GuideUrlDao;
import fr.alsatec.pro.coprapro.model.database.dao.NewsDao;
import fr.alsatec.pro.coprapro.model.database.dao.SectionDao;
import fr.alsatec.pro.coprapro.model.database.dao.SectionWithArticleDao;
import fr.alsatec.pro.coprapro.model.database.dao.UserDao;

/**
 * SQlite database managed with Room library
 */
public abstract class MyDatabase extends RoomDatabase {

    /**
     * The field is volatile so that a thread passing the unlocked null check sees a fully built
     * instance.
     */
    private static volatile MyDatabase INSTANCE;

    public abstract UserDao userDao();
    public abstract SectionDao sectionDao();
    public abstract SectionWithArticleDao sectionWithArticleDao();
    public abstract ArticleDao articleDao();
    public abstract NewsDao newsDao();
    public abstract GuideUrlDao guideUrlDao();


    /**
     * Return instance of the database
     * @return MyDatabase
     */
    public static MyDatabase getInstance(final Context context) {

        // The second check inside the lock stops two threads that both saw null from building two
        // databases.
        if (INSTANCE == null){
            synchronized (MyDatabase.class){
                if (INSTANCE == null){
                    // The application context keeps no Activity alive. The file name comes from a
                    // string resource. fallbackToDestructiveMigration drops and rebuilds the
                    // tables when the schema version changes with no migration, so stored data is
                    // lost.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            MyDatabase.class,
                            context.getResources().getString(R.string.applicationDb))
                    .fallbackToDestructiveMigration()
                    .build();
                }
            }
        }
        return INSTANCE;
    }
}
