/*
 * Shows one participant's detail screen from the fragment arguments: full image, name, email,
 * profile, last-seen time and status circle, coloured from the host activity's appearance map.
 * Tapping the email opens a mail chooser addressed to that participant. The send-message button
 * starts the message module's activity through reflection, passing the course and a one-entry
 * participant map. Both listeners read fields that onCreateView fills, so they work only after the
 * view has been created, and the fragment must be hosted by ParticipantActivity.
 */
package com.melralor.participant;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.participant.model.ParticipantVO;

import java.util.HashMap;

/**
 * Shows the single participant passed under "com.melralor.key", with email and send-message actions.
 */
public class ParticipantDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PARTICIPANT DETAIL";

    /**
     * Taken from the "course" argument and passed on unchanged to the message module.
     */
    public Object courseSelected;

    public String courseVO;

    public ParticipantVO participant;

    /**
     * Built at the end of onCreateView with the shown participant under key 1. This is the same
     * Integer-to-ParticipantVO shape as the adapter's selection map.
     */
    private HashMap<Integer, ParticipantVO> participants;

    private HashMap<String, Object> contentToLoad = new HashMap<>();

    private View.OnClickListener loadNewMessageFragment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Resolves the message module's activity class name from ModulesModel, then sends a
            // TYPE_NEW request carrying the course and the participants map under the participant
            // module key.
            String activity = ModulesModel.getInstance().getClass("message", "activity");
            // SEND INFO BASED ON TYPE
            contentToLoad.put("course", courseSelected);
            contentToLoad.put(ParticipantConstants.KEY_MODULE, participants);
            contentToLoad.put("com.melralor.type", "TYPE_NEW");
            ReflectionMelralor.startActivity(getActivity(), activity, contentToLoad);

        }
    };

    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // verify that the email is not empty
            if (!participant.getEmail().equals("-") && !participant.getEmail().equals("")) {
                String[] TO = {participant.getEmail()};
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
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View vg = inflater.inflate(R.layout.participant_detail_view_normal_p_style1, container, false);
        vg.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        // SET PARTICIPANT OBJECT
        participant = (ParticipantVO) getArguments().get("com.melralor.key");

        courseSelected = (Object) getArguments().get("course");
        courseVO = ModulesModel.getInstance().getClass("course", "vo");

        // SET COLOR KEYS
        String[] methods = new String[]{"background_color2", "text_color1_over_bg2", "text_color2_over_bg2",
                "background_color1", "text_color1_over_bg1"};
        // Five colours by index: 0 is the detail background, 1 the name text, 2 the profile and
        // last-seen text, 3 the send button background and 4 the send button text.
        int[] colors = StyleMelralor.getColors(ParticipantConstants.KEY_MODULE, methods, ((ParticipantActivity) getActivity()).colorsMap);

        // SET HEADER TITLE
        ParticipantActivity activity = (ParticipantActivity) getActivity();
        activity.setTitle(getString(R.string.participant_detail_title));

        activity.setSubtitle(null);

        ImageView fullImage = (ImageView) vg.findViewById(R.id.participant_full_image);

        Glide.with(getActivity()).load(participant.getFullImage())
                .error(StyleMelralor.getImage(getContext(), "user_image"))
                .placeholder(StyleMelralor.getImage(getContext(), "user_image"))
                .into(fullImage);

        View container_text = vg.findViewById(R.id.detail_container);
        container_text.setBackgroundColor(colors[0]);

        TextView nameText = (TextView) vg.findViewById(R.id.participant_name);
        nameText.setText(participant.getName());
        nameText.setTextColor(colors[1]);

        TextView emailText = (TextView) vg.findViewById(R.id.participant_email);
        emailText.setText(participant.getEmail());
        emailText.setOnClickListener(sendEmail);

        TextView profileText = (TextView) vg.findViewById(R.id.participant_profile);
        profileText.setText(participant.getProfileName());
        profileText.setTextColor(colors[2]);

        TextView lastSeenText = (TextView) vg.findViewById(R.id.participant_lastseen);
        lastSeenText.setText(MelralorDate.getDateTime(getActivity(), participant.getLastSeen()));
        lastSeenText.setTextColor(colors[2]);

        // GET BUTTON
        Button sendMessage = (Button) vg.findViewById(R.id.participant_send_message_btn);
        // SET EVENT
        sendMessage.setOnClickListener(loadNewMessageFragment);

        View circleContainer = vg.findViewById(R.id.participant_circle_view);

        // SET CIRCLE VIEW
        if (participant.getStatusIcon().equals("userActive.png")) {
            // Same mapping as the list cells: userActive.png gives green, userInactive.png gives
            // orange, and anything else gives red.
            circleContainer.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_green"));
        } else if (participant.getStatusIcon().equals("userInactive.png")) {
            circleContainer.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_orange"));

        } else {
            circleContainer.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_red"));

        }

        // PARTICIPANT WITH ID "-1" CAN'T RECEIVE MESSAGES
        if (participant.getId().equals("-1")) {
            // setOnClickListener above already made the button clickable, so this call must come
            // after it to stop taps. The button is also drawn grey instead of using the theme
            // colours.
            vg.findViewById(R.id.participant_send_message_btn).setClickable(false);
            vg.findViewById(R.id.participant_send_message_btn).setBackgroundColor(Color.parseColor("#808080"));
        } else {
            // SET BUTTON COLORS BASED ON CURRENT THEME
            vg.findViewById(R.id.participant_send_message_btn).setBackgroundColor(colors[3]);
            ((Button) vg.findViewById(R.id.participant_send_message_btn)).setTextColor(colors[4]);
        }

        // CREATE PARTICIPANTS
        participants = new HashMap<>();
        // Rebuilt on each view creation, so the map holds just this participant.
        participants.put(1, participant);

        return vg;

    }

}
