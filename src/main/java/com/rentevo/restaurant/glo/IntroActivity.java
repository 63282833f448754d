/*
 * Shows a full-screen splash for two seconds and then hands over to GameTitleActivity, passing on
 * the "profileBundle" extra it was started with. Before scheduling that hand-off it scans the
 * running tasks. If one of three listed packages is on top of any task, it shows a toast and
 * finishes instead. Otherwise, while the timer waits, it creates the app's folder tree on external
 * storage and sets up the local database on the main thread. onDestroy cancels the timer so that
 * an early exit does not launch the next screen.
 */
package com.rentevo.restaurant.glo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.rentevo.restaurant.glo.localdb.DatabaseOpenHelper;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity
{
    private static final String TAG = "IntroActivity";
    /**
     * Held so onDestroy can cancel the pending hand-off; null before scheduling and after
     * cancellation.
     */
    private Timer timer = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_activity);
        // Passing 0, 0 turns off the enter and exit animations for this screen.
        overridePendingTransition(0, 0);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityManager actMgr = (ActivityManager)this
                .getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = actMgr.getRunningAppProcesses();
        List<ActivityManager.RunningTaskInfo> rtInfo = null;

        if (list != null && list.size() > 0)
        {
            // Asks for at most as many tasks as there are running processes; when the process list
            // is null or empty, rtInfo stays null and the package check is skipped.
            rtInfo = actMgr.getRunningTasks(list.size());
        }

        // Quit if one of the carrier free editions is already running
        if (rtInfo != null && rtInfo.size() > 0)
        {
            for (int i = 0; i < rtInfo.size(); i++)
            {
                // topActivity is the activity at the front of that task, so only a listed package
                // in front of some task triggers the exit.
                String runningPackage = rtInfo.get(i).topActivity.getPackageName();

                if (runningPackage.equals("com.rentevo.restaurant.sktfree")
                        || runningPackage.equals("com.rentevo.restaurant.lgtfree")
                        || runningPackage.equals("com.rentevo.restaurant.ktfree"))
                {
                    Toast.makeText(this, getResources().getString(R.string.intro_toast_msg), Toast.LENGTH_LONG).show();
                    finish();
                    // Returning here skips the timer, folder creation and database setup, so none
                    // of them run when the activity quits early.
                    return;
                }
            }
        }

        TimerTask introTask = new TimerTask()
        {
            // Runs on the Timer's own background thread, not the UI thread, two seconds after
            // scheduling.
            public void run()
            {
                Intent intent = new Intent(IntroActivity.this,
                        GameTitleActivity.class);

                // SINGLE_TOP reuses a GameTitleActivity already at the top of the stack instead of
                // placing a second copy on it.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Copies the bundle from the intent that started this activity; when that intent
                // had none, the extra is stored as null.
                intent.putExtra("profileBundle", getIntent().getBundleExtra("profileBundle"));
                startActivity(intent);
                finish();
            }
        };

        timer = new Timer();
        timer.schedule(introTask, 2000L);

        prepareExternalStorage();

        loadData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cancelling stops the task if it has not fired yet, for example when the user leaves
        // within two seconds; once the task has run, cancelling changes nothing.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
    
    private void loadData()
    {
    	// Uses the helper's shared instance for this context, and initDatabase runs synchronously
    	// inside onCreate.
    	DatabaseOpenHelper tDatabaseOpenHelper = DatabaseOpenHelper.getInstance(this);
		tDatabaseOpenHelper.initDatabase();
    }

    private void createDirectoryIfNotExist(String pathPrefix, String path)
    {
        // Every path passed in starts with "/", so it appends directly to the storage root's
        // absolute path.
        File file = new File(pathPrefix + path);
        // mkdirs also creates any missing parent folders; its result is not checked, so a folder
        // that fails to appear raises no error here.
        if (!file.exists())
            file.mkdirs();
    }

    private void prepareExternalStorage()
    {
        File extStorage = Environment.getExternalStorageDirectory();
        String pathPrefix = extStorage.getAbsolutePath();

        // Parent folders are listed before their children, and the databases folder at the end
        // sits beside the asset folders under files.
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files");

        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/character");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/character/chef");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/character/NPC");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/character/NPC_emotion");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/character/personal_avatar");

        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior");
		createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/chair");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/counter");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/door");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/floor");
		createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/food_server");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/deco");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/kitchen");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/mural_deco");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/table");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/interior/wall");

        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/food");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/food/Korean");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/food/China");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/food/Japanese");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/food/Italian");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/food/Snack");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/food/Fastfood");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/food/Cafe");
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/food/Bakery");
        
        createDirectoryIfNotExist(pathPrefix, "/Android/data/com.rentevo.restaurant.glo/files/databases");
    }
}
