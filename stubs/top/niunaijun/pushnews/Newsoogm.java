// Stand-in for the push-news SDK, which no registry serves: it does nothing.
package top.niunaijun.pushnews;

import android.app.Activity;

public class Newsoogm {

    public static void supoortsystem(Activity activity) {
    }
}
