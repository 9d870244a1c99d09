// Stand-in for the Facebook SDK's callback manager: it logs each activity result it is handed.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.i("CallbackManager", "onActivityResult " + requestCode + " " + resultCode);
                    return false;
                }
            };
        }
    }
}
