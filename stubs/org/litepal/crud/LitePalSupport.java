// Stand-in for LitePal's LitePalSupport (org.litepal.crud), which no registry serves: the base of
// the app's table models (utils.objects.DynamicMessage). The app calls none of LitePal's storage
// methods on its models, so this base carries none.
package org.litepal.crud;

public class LitePalSupport {
    protected LitePalSupport() {
    }
}
