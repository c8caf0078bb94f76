/*
 * Shows the profile and client name stored by SharedPrefManager, and offers a logout button that
 * clears that stored login and closes the screen.
 */
package com.example.gumastha;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ProfileActivity extends AppBaseActivity {

    TextView textViewId, textViewUsername, textViewName, textViewEmail, textViewPhone, textViewLang,
            textViewRole, textViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle("Profile");

        textViewId = findViewById(R.id.textViewId);
        textViewUsername = findViewById(R.id.textViewUsername);
        textViewName = findViewById(R.id.textViewName);
        textViewEmail = findViewById(R.id.textViewEmail);
        textViewPhone = findViewById(R.id.textViewPhone);
        textViewLang = findViewById(R.id.textViewLang);
        textViewRole = findViewById(R.id.textViewRole);
        textViewClient = findViewById(R.id.textViewClient);

        // Read again from SharedPrefManager on every creation, so the screen shows the latest
        // stored user, such as the one UpdProfilePic saves before reopening this screen.
        User user = SharedPrefManager.getInstance(this).getUser();
        // String.valueOf is needed because setText with an int would look the number up as a
        // string resource id.
        textViewId.setText(String.valueOf(user.getId()));
        textViewUsername.setText(user.getUsername());
        textViewName.setText(user.getName());
        textViewEmail.setText(user.getEmail());
        textViewPhone.setText(user.getPhone());
        textViewLang.setText(user.getLang());
        textViewRole.setText(user.getRole());
        textViewClient.setText(SharedPrefManager.getInstance(this).getClient().clientname);

        findViewById(R.id.buttonLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this activity is finished; any others on the back stack stay open.
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
            }
        });
    }
}
