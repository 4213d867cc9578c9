/*
 * Builds the data layer by hand. Each provide method gets the MyDatabase instance for a Context,
 * takes one or two DAOs from it and wraps them in a new repository. provideViewModelFactory calls
 * all six repository providers and provideExecutor once, then hands the results to a
 * ViewModelFactory, so every view model that factory creates shares those repository objects and
 * one executor. The class keeps no fields, so each call builds fresh repositories.
 */
package fr.alsatec.pro.coprapro.model.injections;

import android.content.Context;

import fr.alsatec.pro.coprapro.model.database.MyDatabase;
import fr.alsatec.pro.coprapro.model.database.repositories.ArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.GuideUrlDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.NewsDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionWithArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Injection {

    public static UserDataRepository provideUserDataSource(Context context){
        MyDatabase database = MyDatabase.getInstance(context);
        return new UserDataRepository(database.userDao());
    }

    public static NewsDataRepository provideNewsDataSource(Context context){
        MyDatabase database = MyDatabase.getInstance(context);
        return new NewsDataRepository(database.newsDao());
    }

    public static GuideUrlDataRepository provideGuideUrlDataSource(Context context){
        MyDatabase database = MyDatabase.getInstance(context);
        return new GuideUrlDataRepository(database.guideUrlDao());
    }

    public static ArticleDataRepository provideArticleDataSource(Context context){
        MyDatabase database = MyDatabase.getInstance(context);
        return new ArticleDataRepository(database.articleDao());
    }

    public static SectionArticleDataRepository provideSectionArticleDataSource(Context context){
        MyDatabase database = MyDatabase.getInstance(context);
        // Needs both the section DAO and the article DAO, and takes them from the same database
        // instance.
        return new SectionArticleDataRepository(database.sectionDao(),database.articleDao());
    }

    public static SectionWithArticleDataRepository provideSectionWithArticleDataSource(Context context){
        MyDatabase database = MyDatabase.getInstance(context);
        return new SectionWithArticleDataRepository(database.sectionWithArticleDao());
    }

    /**
     * Returns a new single-thread executor on every call. Tasks submitted to it run one after
     * another, in the order they were submitted, on one worker thread.
     */
    public static Executor provideExecutor(){
        return Executors.newSingleThreadExecutor();
    }

    /**
     * The arguments must follow ViewModelFactory's parameter order (user, news, guide, article,
     * section-article, section-with-article, executor), because several of these are distinct
     * types passed by position.
     */
    public static ViewModelFactory provideViewModelFactory(Context context){
        UserDataRepository dataSourceUser = provideUserDataSource(context);
        NewsDataRepository dataSourceNews = provideNewsDataSource(context);
        GuideUrlDataRepository dataSourceGuide = provideGuideUrlDataSource(context);
        ArticleDataRepository dataSourceArticle = provideArticleDataSource(context);
        SectionArticleDataRepository dataSourceSectionArticle = provideSectionArticleDataSource(context);
        SectionWithArticleDataRepository dataSourceSectionWithArticle = provideSectionWithArticleDataSource(context);
        Executor executor = provideExecutor();
        return new ViewModelFactory(
                dataSourceUser,
                dataSourceNews,
                dataSourceGuide,
                dataSourceArticle,
                dataSourceSectionArticle,
                dataSourceSectionWithArticle,
                executor);
    }

}
