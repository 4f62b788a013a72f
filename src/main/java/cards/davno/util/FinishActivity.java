/*
 * Clears the app's current task and ends it. start launches this activity with NEW_TASK and
 * CLEAR_TASK, which removes the other activities in the task, and onCreate then finishes at once,
 * leaving nothing on screen.
 */
package cards.davno.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class FinishActivity extends AppCompatActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, FinishActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
