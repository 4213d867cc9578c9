/*
 * Lets ViewModelProvider build view models that need constructor arguments. The factory keeps the
 * repositories and executor it is given, and create compares the requested class with four known
 * view model types, passing each one its own dependencies. UserViewModel, NewsViewModel and
 * GuideViewModel receive the same executor instance, while SectionWithArticleViewModel gets none.
 * Any other class is rejected with IllegalArgumentException.
 */
package fr.alsatec.pro.coprapro.model.injections;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import fr.alsatec.pro.coprapro.catalogue.viewmodel.SectionWithArticleViewModel;
import fr.alsatec.pro.coprapro.guideoffline.GuideViewModel;
import fr.alsatec.pro.coprapro.lefil.viewmodel.NewsViewModel;
import fr.alsatec.pro.coprapro.model.database.repositories.ArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.GuideUrlDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.NewsDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionWithArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.security.viewmodel.UserViewModel;

import java.util.concurrent.Executor;

public class ViewModelFactory implements ViewModelProvider.Factory {

    private final UserDataRepository  userDataSource;
    private final NewsDataRepository newsDataSource;
    private final GuideUrlDataRepository guideDataSource;
    private final ArticleDataRepository articleDataSource;
    private final SectionArticleDataRepository sectionArticleDataSource;
    private final SectionWithArticleDataRepository sectionWithArticleDataSource;
    private final Executor executor;

    public ViewModelFactory(UserDataRepository userDataSource, NewsDataRepository newsDataSource, GuideUrlDataRepository guideDataSource,
                            ArticleDataRepository articleDataSource,
                            SectionArticleDataRepository sectionArticleDataSource,
                            SectionWithArticleDataRepository sectionWithArticleDataSource, Executor executor) {
        this.userDataSource = userDataSource;
        this.newsDataSource = newsDataSource;
        this.guideDataSource = guideDataSource;
        this.articleDataSource = articleDataSource;
        this.sectionArticleDataSource = sectionArticleDataSource;
        this.sectionWithArticleDataSource = sectionWithArticleDataSource;
        this.executor = executor;

    }

    /**
     * The cast to T is unchecked, but each branch returns an instance of a class that modelClass
     * was just tested to be assignable from.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom runs opposite to instanceof: it is true when modelClass is
        // UserViewModel or one of its supertypes. For example, a request for ViewModel.class
        // matches here first and yields a UserViewModel, so the order of these branches decides
        // what a supertype request gets.
        if (modelClass.isAssignableFrom(UserViewModel.class)) {
            return (T) new UserViewModel(userDataSource,executor);
        }

        if (modelClass.isAssignableFrom(NewsViewModel.class)) {
            // Receives the user repository as well as the news one, together with the shared
            // executor.
            return (T) new NewsViewModel(userDataSource,newsDataSource,executor);
        }

        if (modelClass.isAssignableFrom(GuideViewModel.class)){
            return (T) new GuideViewModel(guideDataSource,executor);
        }

        if (modelClass.isAssignableFrom(SectionWithArticleViewModel.class)){
            // Gets three repositories and no executor.
            return (T) new SectionWithArticleViewModel(userDataSource,sectionWithArticleDataSource,sectionArticleDataSource,articleDataSource);
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }

}
