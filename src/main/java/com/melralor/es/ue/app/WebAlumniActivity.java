package com.melralor.es.ue.app;

import static com.melralor.appcore.core.Constants.CONTEXT;

import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;

import java.util.HashMap;

/**
 * Textos de ayuda del módulo según el perfil del usuario
 */
public class WebAlumniActivity implements SettingsHelp {

    /**
     * Devuelve el texto de ayuda para este módulo teniendo en cuenta el perfil del usuario, a partir de los @string
     * @param profileId El perfil del usuario
     * @return El HashMap con el texto de ayuda (claves de "title", "detail" e "icon") o null si el perfil no tiene ayuda
     */
    @Override
    public HashMap<String, String> getHelp(String profileId) {
        HashMap<String, String> response;
        // Students and professors share the ueservices texts and icon. Alumni get the webalumni
        // ones.
        if (Role.PROFILE_STUDENT.getRole().equals(profileId)){
            response = new HashMap<>();
            response.put("title", CONTEXT.getString(R.string.ueservices_help_student_title));
            response.put("detail", CONTEXT.getString(R.string.ueservices_help_student_detail));
            // The icon is a drawable name, not a resource id.
            response.put("icon", "notif_ue_services_icon");
        } else if (Role.PROFILE_ALUMNI.getRole().equals(profileId)){
            response = new HashMap<>();
            response.put("title", CONTEXT.getString(R.string.webalumni_help_alumni_title));
            response.put("detail", CONTEXT.getString(R.string.webalumni_help_alumni_detail));
            response.put("icon", "notif_webalumni");
        } else if (Role.PROFILE_PROFESSOR.getRole().equals(profileId)){
            response = new HashMap<>();
            response.put("title", CONTEXT.getString(R.string.ueservices_help_professor_title));
            response.put("detail", CONTEXT.getString(R.string.ueservices_help_professor_detail));
            response.put("icon", "notif_ue_services_icon");
        } else {
            // Any other profile, including null, returns null, so callers must check before
            // reading keys.
            response = null;
        }
        return response;
    }
}
