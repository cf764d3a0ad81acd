/*
 * Observable pair of a fixed label and a selected flag for data-bound choice lists.
 */
package utils.objects;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

public class ChoiceItem extends BaseObservable {

    public final String dec;
    private boolean choice;

    public ChoiceItem(String dec, boolean choice) {
        this.dec = dec;
        this.choice = choice;
    }

    @Bindable
    public boolean isChoice() {
        return choice;
    }

    /**
     * Notifies the binding layer so views bound to isChoice update; dec cannot change after
     * construction.
     */
    public void setChoice(boolean choice) {
        this.choice = choice;
        notifyPropertyChanged(5);
    }
}
