package app.feed.reader.viewmodel;

import androidx.lifecycle.ViewModel;

/** The entry pager's view model, kept across configuration changes. */
public class EntryViewModel extends ViewModel {
}
