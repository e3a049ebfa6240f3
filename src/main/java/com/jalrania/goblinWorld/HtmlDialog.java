/*
 * Shows a notice dialog that cannot be cancelled, so its one button is the only way to close it;
 * pressing it stores "1" under the save name "check" through MainActivity.saveSelf, then runs the
 * page's ok() in the shared static WebView.
 */
package com.jalrania.goblinWorld;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

public class HtmlDialog extends DialogFragment {

    /**
     * Must be set through setMe before the button is pressed, because the click handler calls it
     * with no null check.
     */
    private MainActivity me;

    public void setMe(MainActivity me) {
        this.me = me;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        String html = "<p><b>提示</b></p><p>游戏存档保存在本机的应用文件夹中，不会上传。</p>";
        return new AlertDialog.Builder(getActivity())
                .setMessage(Html.fromHtml(html))
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        me.saveSelf("check###---###1");
                        MainActivity.webview.loadUrl("javascript:ok()");
                    }
                })
                .create();
    }
}
