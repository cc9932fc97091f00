/*
 * Shows one person's directory profile from the DirectoryVO stored in the arguments'
 * "com.melralor.content" map. The name, photo and career, school, year, faculty and campus are
 * read from the first entry of the person's course list. For someone other than the signed-in
 * user, the button opens a new message conversation if the entry's exist flag is true, and
 * otherwise sends an invitation through DirectoryTask. When a conversation returns a result code
 * equal to its request code, the activity's result is set to 200.
 */
package com.melralor.es.ue.directory;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.model.DirectoryVO;
import com.melralor.message.MessageActivity;
import com.melralor.participant.model.ParticipantVO;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "DIRECTORY DETAIL";
    private DirectoryVO directory;
    /**
     * Loaded in onCreateView before any listener is attached, so the invitation listener can read
     * the sender's name from it.
     */
    private SharedPreferences user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final  View view = inflater.inflate(R.layout.directory_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        getActivity().setTitle(getString(R.string.directory_detail_title));

        /* get References of View to set data */
        ImageView userImage = (ImageView) view.findViewById(R.id.directory_image);
        TextView directoryName = (TextView) view.findViewById(R.id.directory_name);
        TextView directoryCareer = (TextView) view.findViewById(R.id.directory_career);
        TextView directoryCampus = (TextView) view.findViewById(R.id.directory_campus);
        TextView directoryFaculty = (TextView) view.findViewById(R.id.directory_faculty);
        TextView directorySchool = (TextView) view.findViewById(R.id.directory_school);
        TextView directoryYear = (TextView) view.findViewById(R.id.directory_year);
        Button sendMessage = (Button) view.findViewById(R.id.directory_send_message);

        // Arguments must be set before this runs; DirectoryActivity always passes its extras
        // bundle.
        if(getArguments().containsKey("com.melralor.content")){
            HashMap content = (HashMap) getArguments().get("com.melralor.content");
            if(content != null && content.containsKey(DirectoryConstants.KEY_DIRECTORY)){
                directory = (DirectoryVO) content.get(DirectoryConstants.KEY_DIRECTORY);
            }
        }

        // Without a DirectoryVO, the views keep their layout defaults and the button gets no
        // listener.
        if(directory != null){
            directoryName.setText(directory.getName());

            // Glide loads the photo in the background and shows the placeholder while loading and
            // on failure.
            Glide.with(getActivity())
                    .load(directory.getUserImage())
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(userImage);

            JSONArray coursesArray = JsonParser.createJSONArray(directory.getCourseList());
            // Starts empty, so if the array has no object at index 0 the exception leaves it empty
            // and every field below falls back to "".
            JSONObject firstCourse = new JSONObject();

            try {
                firstCourse = coursesArray.getJSONObject(0);
            }catch (JSONException e){
                e.printStackTrace();
            }

            directoryCareer.setText(JsonParser.getString(firstCourse, "course", ""));
            directorySchool.setText(JsonParser.getString(firstCourse, "school", ""));
            directoryYear.setText(JsonParser.getString(firstCourse, "generation", ""));
            directoryFaculty.setText(JsonParser.getString(firstCourse, "faculty", ""));
            directoryCampus.setText(JsonParser.getString(firstCourse, "campus", ""));

            // Preferences named after the package supply the signed-in user's id and name.
            user = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);

            // On the viewer's own entry no listener is set, so the button keeps its layout look
            // and does nothing.
            if(!user.getString("userId", "").equals(directory.getUserId())){
                sendMessage.setBackgroundColor(getResources().getColor(R.color.first_color));
                // The flag is text compared without case, so "TRUE" also picks the message path.
                if (directory.getExist().equalsIgnoreCase("true")) {
                    sendMessage.setOnClickListener(onClickContact);
                }else{
                    sendMessage.setOnClickListener(sendInvitation);
                    sendMessage.setText(R.string.directory_invite);
                }
            }
        }

        return view;
    }

    private  View.OnClickListener onClickContact = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("com.melralor.type", "TYPE_NEW");
            ParticipantVO person = new ParticipantVO();
            person.setId(directory.getUserId());
            person.setName(directory.getName());
            person.setStatusIcon("userActive.png");
            person.setIconImage(directory.getUserImage());
            person.setFullImage(directory.getUserImage());
            person.setRosterData(directory.getRosterData());

            HashMap<Object, Object>  people = new HashMap<>();
            // The person is wrapped in a map under key 0 as "participant", next to type TYPE_NEW,
            // and the whole map goes to MessageActivity as its content extra.
            people.put(0, person);
            params.put("participant", people);
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            intent.putExtra("com.melralor.content", params);
            // Request code 200 is the one checked in onActivityResult.
            startActivityForResult(intent, 200);

        }
    };

    private View.OnClickListener sendInvitation =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HashMap<String, Object> params = new HashMap<>();
            // "-" is used when no name is stored.
            params.put("senderName", user.getString("name", "-"));
            params.put("recipientName", directory.getName());
            params.put("email", directory.getEmail());

            DirectoryTask task = new DirectoryTask(getActivity());
            task.executeTask(DirectoryConstants.SEND_INVITATION, DirectoryConstants.DIRECTORY_SEND_CONTACT_CLIENT, params);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With request code 200, only a result code of 200 from the conversation passes this
        // check, and the activity result then carries an empty intent.
        if(requestCode==resultCode){
            Intent intent = new Intent();
            getActivity().setResult(200,intent);
        }
    }
}
