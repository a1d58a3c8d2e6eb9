/*
 * Settings screen that stores two things in the default shared preferences. The first is a
 * "chat_tab" flag, 1 for on and 0 for off, flipped by a toggle. The second is a list of "Status_"
 * entries counted by "Status_size", which a button erases. The toggle's starting state is read
 * once at creation, while each click rereads the stored value and flips whatever is saved.
 */
package com.welvovio.funnypoetry;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

public class setting_activity extends Activity {

    ToggleButton chat_btn;
    Button clear_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        clear_list = (Button) findViewById(R.id.clear_blocked_user);
        chat_btn = (ToggleButton) findViewById(R.id.toggleButton);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as 1, so a fresh install shows the toggle checked.
        int chat_tab = sharedPref.getInt("chat_tab", 1);

        if (chat_tab==0){
            chat_btn.setChecked(false);
        }else{
            chat_btn.setChecked(true);
        }

        chat_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(setting_activity.this);
                // Reads the stored value rather than the toggle's checked state. A stored value
                // other than 0 or 1 matches neither branch, so the click writes nothing.
                int chat_tab = sharedPref.getInt("chat_tab", 1);
                if (chat_tab==0){
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(setting_activity.this);
                    SharedPreferences.Editor mEdit1 = sp.edit();
                    mEdit1.putInt("chat_tab", 1);
                    mEdit1.commit();
                    Toast.makeText(setting_activity.this, "Group Chat On Successfully. Thank You", Toast.LENGTH_LONG).show();

                }else if (chat_tab==1){
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(setting_activity.this);
                    SharedPreferences.Editor mEdit1 = sp.edit();
                    mEdit1.putInt("chat_tab", 0);
                    mEdit1.commit();
                    Toast.makeText(setting_activity.this, "Group Chat Off Successfully. Thank You", Toast.LENGTH_LONG).show();

                }
            }

        });
        clear_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(setting_activity.this);
                // For example, Status_size 3 removes Status_0, Status_1 and Status_2. A missing
                // count reads as 0, so only the count is reset.
                int size = sharedPref.getInt("Status_size",0);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(setting_activity.this);
                SharedPreferences.Editor mEdit1 = sp.edit();
                for (int i=0;i<size;i++){

                    mEdit1.remove("Status_" + i);
                }
                mEdit1.putInt("Status_size", 0);
                // commit writes synchronously, so the removals and the reset count are saved
                // before the toast appears.
                mEdit1.commit();

                Toast.makeText(setting_activity.this, "User Blocked List Cleared Successfully. Please Restrat App Thank You", Toast.LENGTH_LONG).show();


            }
        });



    }
}
