/*
 * Holds one process-wide logo Drawable. The instance is created lazily on the first getInstance
 * call, so whatever code sets the logo and whatever code reads it see the same value.
 */
package au.com.ci.zerorisk.tracker.model;

import android.graphics.drawable.Drawable;

public class CompanySingleton {

    private static CompanySingleton instance;

    private Drawable logo;

    protected CompanySingleton() {}

    public static CompanySingleton getInstance() {
        if (instance == null) {
            instance = new CompanySingleton();
        }
        return instance;
    }

    public Drawable getLogo() {
        return logo;
    }

    public void setLogo(Drawable logo) {
        this.logo = logo;
    }

}
