package dalsanex.me.maze;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks the player to rate the game. Choosing to rate tells the native side, which opens the store
 * page; the other answer only closes the dialog.
 */
public class RateThisApp {

    public static void showRateDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppActivity.showRateGameOk();
                    }
                })
                .setNegativeButton(R.string.rate_cancel, null)
                .show();
    }
}
