/*
 * Shows one staff member's name, area, email and photo, wires the email text and the email button
 * to a send intent, and wires the LinkedIn text to an in-app web view. onCreateView reads the
 * StaffVO that StaffListFragment put in the arguments and stores it in the staff field, which the
 * click handlers then read. It also sets the activity's title and clears its subtitle.
 */
package com.melralor.es.ue.staff;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.es.ue.staff.model.StaffVO;

import java.util.HashMap;

/**
 * Detail screen for one staff member, read from the arguments' "com.melralor.content" map under
 * KEY_STAFF. Without that entry the fields stay empty and no click listeners are set.
 */
public class StaffDetail extends FragmentMelralor {
    private static final String SCREEN_NAME = "STAFF DETAIL";

    /**
     * Set only when the arguments carry a staff entry. sendEmail reads it unchecked, so it is
     * reached only through listeners attached after the field is set.
     */
    private StaffVO staff;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.staff_detail_view_normal_p_style1, container, false);
        contentView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // The host must be an ActivityMelralor, since the cast fails for any other activity.
        ActivityMelralor activity = (ActivityMelralor) getActivity();
        activity.setTitle(getString(R.string.staff_detail_title));
        activity.setSubtitle(null);

        TextView name = (TextView) contentView.findViewById(R.id.staff_name);
        TextView area = (TextView) contentView.findViewById(R.id.staff_area);
        TextView email = (TextView) contentView.findViewById(R.id.staff_email);
        TextView linkedin = (TextView) contentView.findViewById(R.id.staff_linkedin);
        ImageView image = (ImageView) contentView.findViewById(R.id.staff_image);
        ImageView btnEmail = (ImageView) contentView.findViewById(R.id.staff_send_email);
        ImageView btnPhone = (ImageView) contentView.findViewById(R.id.staff_call_phone);

        if (getArguments().containsKey("com.melralor.content")) {
            // StaffListFragment.onItemClick builds this map with the chosen StaffVO under
            // KEY_STAFF.
            HashMap<String, Object> content = (HashMap<String, Object>) getArguments().get("com.melralor.content");
            if (content != null && content.containsKey(StaffConstants.KEY_STAFF)) {
                staff = (StaffVO) content.get(StaffConstants.KEY_STAFF);
                name.setText(staff.getName());
                area.setText(staff.getAreaStaff());
                email.setText(staff.getEmail());
                // The LinkedIn text opens the profile through the loadLinkedin listener, which
                // also checks that staff was loaded.
                linkedin.setOnClickListener(loadLinkedin);
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEmail();
                    }
                });
                Glide.with(getContext()).load(staff.getImageUrl())
                        .error(R.drawable.no_image)
                        .placeholder(R.drawable.no_image)
                        .dontAnimate()
                        .into(image);


                // The email address text and this button both run sendEmail, so either one starts
                // the same chooser.
                btnEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEmail();
                    }
                });
            }
        }
        return contentView;
    }

    /**
     * Opens the profile URL in the in-app web view with a title and the "melralor.KEY_MORE" flag.
     * Does nothing if no staff member was loaded.
     */
    private View.OnClickListener loadLinkedin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (staff != null) {
                String sUrl = staff.getLinkedinUrl();
                Intent melralorWebView = new Intent(getActivity(), MelralorWebView.class);
                melralorWebView.putExtra("melralor.KEY_URL", sUrl);
                melralorWebView.putExtra("melralor.KEY_TITLE", getString(R.string.staff_see_profile_title));
                melralorWebView.putExtra("melralor.KEY_MORE", true);
                startActivity(melralorWebView);
            }
        }
    };

    /**
     * Builds an ACTION_SEND text intent addressed to the staff email and shows it through a
     * chooser. When no activity can handle it, a short toast reports the error instead of letting
     * the exception escape.
     */
    public void sendEmail() {
        String[] TO = {staff.getEmail()};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.error_send_email), Toast.LENGTH_SHORT).show();
        }
    }
}
