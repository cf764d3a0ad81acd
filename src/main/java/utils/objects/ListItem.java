/*
 * Bindable row model for a list. Each item carries a layout resource id used as its view type, an
 * icon resolved from a drawable resource, title and subtitle text, a target Class and a spacing
 * flag. Instances come only from the static create factories, and the private constructor they
 * call loads the icon. The icon, title, sub and showSpace setters call notifyPropertyChanged with
 * fixed literal ids so listeners registered for those ids re-read the value; the itemType and cls
 * setters notify nothing.
 */
package utils.objects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class ListItem extends BaseObservable {
    private int itemType;
    private Drawable icon;
    private String title;//标题
    private String sub;
    private Class<?> cls;
    private boolean showSpace;

    /**
     * This six-argument form reaches the constructor that sets showSpace to false.
     */
    public static ListItem create(Context context, int itemType, @DrawableRes int iconDrawable,
                                  String title, String sub, Class<?> cls) {
        return new ListItem(context, itemType, iconDrawable, title, sub, cls);
    }

    public static ListItem create(Context context, @LayoutRes int itemType, @DrawableRes
            int iconDrawable,
                                  String title, String sub, Class<?> cls,
                                  boolean showSpace) {
        return new ListItem(context, itemType, iconDrawable, title, sub, cls, showSpace);
    }

    private ListItem(Context context, @LayoutRes int itemType, @DrawableRes int icon,
                     String title, String sub, Class<?> cls) {
        this(context, itemType, icon, title, sub, cls, false);
    }

    private ListItem(Context context, @LayoutRes int itemType, @DrawableRes int icon,
                     String title, String sub, Class<?> cls,
                     boolean showSpace) {
        this.itemType = itemType;
        // If VectorDrawableCompat.create throws Resources.NotFoundException, the icon is loaded
        // through Resources.getDrawable instead; a null return from create is stored as the icon
        // unchanged.
        try {
            this.icon = VectorDrawableCompat.create(context.getResources(), icon,
                    context.getTheme());
        } catch (Resources.NotFoundException e) {
            // The theme-taking getDrawable overload exists from API 21; older devices fall back to
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= 21) {
                this.icon = context.getResources().getDrawable(icon, context.getTheme());
            } else {
                this.icon = context.getResources().getDrawable(icon);
            }
        }
        this.title = title;
        this.sub = sub;
        this.cls = cls;
        this.showSpace = showSpace;
    }

    @LayoutRes
    public int getItemType() {
        return itemType;
    }

    /**
     * This setter sends no notification, so a bound view is not told about the new type.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Bindable
    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // The literal ids 10, 29, 27 and 26 in these setters are handed to
        // BaseObservable.notifyPropertyChanged; changing one means listeners registered for the
        // old id stop hearing about that property.
        notifyPropertyChanged(10);
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(29);
    }

    @Bindable
    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        // sub must not be null, because equals is called on it. An equal value skips both the
        // assignment and the notification, so setting the same text twice notifies once.
        if (!sub.equals(this.sub)) {
            this.sub = sub;
            notifyPropertyChanged(27);
        }
    }

    @Bindable
    public boolean isShowSpace() {
        return showSpace;
    }

    public void setShowSpace(boolean showSpace) {
        this.showSpace = showSpace;
        notifyPropertyChanged(26);
    }

    public Class<?> getCls() {
        return cls;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }
}
