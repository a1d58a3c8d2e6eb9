/*
 * A tab fragment with one button that opens the publisher page through an ACTION_VIEW intent. The
 * page's address is read from the publisher_page string resource, and the system chooses the app
 * that handles it.
 */
package com.welvovio.funnypoetry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class more_apps extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View myFragmentView = inflater.inflate(R.layout.more_apps, container, false);
        Button more = (Button) myFragmentView.findViewById(R.id.more_apps_btn);
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the publisher's page in the app store
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.publisher_page))));
            }
        });
        return myFragmentView;
    }
}
