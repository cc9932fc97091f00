package com.melralor.es.ue.grades;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.grades.model.ActivitiesVO;
import com.melralor.es.ue.grades.model.GradesByActivityVO;
import com.melralor.es.ue.grades.model.GradesModel;
import com.melralor.es.ue.grades.model.GradesProfessorActivitiesModel;
import com.melralor.es.ue.grades.model.GradesProfessorGradesByActivityModel;
import com.melralor.es.ue.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.es.ue.grades.model.GradesProfessorStudentsModel;
import com.melralor.es.ue.grades.model.GradesVO;
import com.melralor.es.ue.grades.model.StudentsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea asíncrona para recolectar los datos necesarios para poder
 * mostrar la lista de calificaciones del usuario según su rol
 */
@SuppressWarnings("unused")
public class GradesTask extends MelralorTask {

  /**
   * Selects which entry of each model this task reads and writes. It must match a fragment's
   * static key for results to reach the screen. Set through setKey before executeTask.
   */
  private String key;
  /**
   * Bypasses the staleness check, but never a request already in flight for the same key.
   */
  private boolean forceRefresh;
  /**
   * Remembered from executeTask so that the response and error callbacks, and showSwipeRefresh,
   * know which model and fragment to touch.
   */
  private String action;

  public GradesTask(Context context) {
    super(context);
  }

  /**
   * Sobrecarga del método executeTask para manejar la caducidad de la información obtenida
   *
   * @param action     Acción o tipo de resquest a ejecutar
   * @param className  Clase desde donde se llama
   * @param paramsHash Map con parámetros clave valor para ser usados en el request y en la ejecución del flujo
   * @return siempre false
   */
  @Override
  public boolean executeTask(final String action, final String className, final HashMap<String, Object> paramsHash) {

    // Must be stored before any showSwipeRefresh call, because that method picks the fragment by
    // action. A later assignment would drive the previous action's spinner, or none.
    this.action = action;

    Date lastUpdate;
    showError = true;

    // Each branch follows one rule. If the model flags a request in flight for this key, only show
    // the spinner. Otherwise request when the data is stale or a refresh is forced. Unknown
    // actions do nothing.
    switch (action) {
      case "ACTION_GET_STUDENTS":
        lastUpdate = GradesProfessorStudentsModel.getInstance()
            .getLastUpdate(key);

        // A true flag means an earlier call started a request that has not ended yet; calling
        // again would duplicate it.
        if (GradesProfessorStudentsModel.getInstance()
            .getLastRefresh(key)) {

          showSwipeRefresh(true);

        } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {

          // The in-flight flag is set only when the request really started, so a refused call
          // leaves the next attempt free to retry.
          boolean isRequestInitiated = callMashup(className, paramsHash);

          if (isRequestInitiated) {

            showSwipeRefresh(true);
            updateStudentsIsRefresh(true);

          } else {
            showSwipeRefresh(false);
          }
        }
        break;
      case "ACTION_GET_ACTIVITIES":
        lastUpdate = GradesProfessorActivitiesModel.getInstance()
            .getLastUpdate(key);

        if (GradesProfessorActivitiesModel.getInstance()
            .getLastRefresh(key)) {

          showSwipeRefresh(true);

        } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {

          boolean isRequestInitiated = callMashup(className, paramsHash);

          if (isRequestInitiated) {

            showSwipeRefresh(true);
            updateActivitiesIsRefresh(true);

          } else {
            showSwipeRefresh(false);
          }
        }
        break;
      case "ACTION_GET_GRADES_BY_STU":
        lastUpdate = GradesProfessorGradesByStudentModel.getInstance()
            .getLastUpdate(key);

        if (GradesProfessorGradesByStudentModel.getInstance()
            .getLastRefresh(key)) {

          showSwipeRefresh(true);

        } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {

          boolean isRequestInitiated = callMashup(className, paramsHash);

          if (isRequestInitiated) {

            showSwipeRefresh(true);
            updateGradesByStudentIsRefresh(true);

          } else {
            showSwipeRefresh(false);
          }
        }
        break;
      case "ACTION_GET_GRADES":
        lastUpdate = GradesModel.getInstance()
            .getLastUpdate(key);

        if (GradesModel.getInstance()
            .getLastRefresh(key)) {

          showSwipeRefresh(true);

        } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {

          boolean isRequestInitiated = callMashup(className, paramsHash);

          if (isRequestInitiated) {

            showSwipeRefresh(true);
            updateIsRefresh(true);

          } else {
            showSwipeRefresh(false);
          }
        }
        break;
      default:
        break;
    }
    // The result never reflects whether a request was made.
    return false;
  }

  /**
   * Se encarga de procesar la respuesta exitosa del nivel de mensajes al pedir las calificaciones del usuario
   *
   * @param response Respuesta del servicio de calificaciones
   */
  @Override
  public void mashupFinishedWithResponse(final Object response) throws MelralorException {

    // The superclass runs first; this.response is read only after it.
    super.mashupFinishedWithResponse(response);

    // When this.response is null no branch runs, so the spinner and the in-flight flag stay as
    // they are.
    if (this.response != null) {

      String status;
      JSONObject jsonObject;
      JSONArray jsonArray;
      List list;

      // Each case parses its own wrapper object, fills the matching fragment if it shows this key,
      // stores the list and then ends the request.
      switch (action) {
        case "ACTION_GET_STUDENTS":

          try {
            // status starts as ERR, which only the default branch matches, so it shows the generic
            // error unless the reply sets a known status.
            jsonArray = null;
            status = "ERR";
            jsonObject = this.response
                .getJSONObject("gradesStudentListResponse");

            if (jsonObject != null) {
              // A missing list leaves jsonArray null, which the parsers turn into an empty list.
              // So an OK reply without items clears the screen and the stored list.
              if (jsonObject.has("list")) {
                jsonArray = jsonObject.getJSONArray("list");
              }
              status = jsonObject.getString("status");
            }

            switch (status) {
              case "NOK":
                // A NOK reply shows the server's message, or the default error text when it has
                // none.
                showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
                break;
              case "OK":
                list = getListStudents(jsonArray);

                // Only a visible fragment showing this same key is redrawn. Otherwise the data is
                // just stored for that screen's next load.
                if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible) {

                  // Clearing first makes the adapter mirror the reply exactly instead of appending
                  // to old rows.
                  GradesProfessorStudentsListFragment.mAdapter.clear();

                  for (Object aList : list) {
                    GradesProfessorStudentsListFragment.mAdapter.add((StudentsVO) aList);
                  }
                  GradesProfessorStudentsListFragment.mAdapter.notifyDataSetChanged();
                }
                // Stored even when the screen was not updated.
                persistDataStudents(list);
                break;
              default:
                showToast(getContext().getString(R.string.defaultError));
                break;
            }
          } catch (JSONException e) {
            showToast(getContext().getString(R.string.defaultError));
            e.printStackTrace();
          }
          // These steps run after any outcome, including a JSONException, so the in-flight flag is
          // always released. Clearing it before persistData makes the saved state carry the
          // cleared flag.
          showSwipeRefresh(false);
          GradesProfessorStudentsModel.getInstance()
              .setLastRefresh(key, false);
          GradesProfessorStudentsModel.getInstance()
              .persistData();
          updateLastUpdateStudents();
          break;
        case "ACTION_GET_ACTIVITIES":

          try {
            jsonArray = null;
            status = "ERR";
            jsonObject = this.response
                .getJSONObject("gradesActivityListResponse");

            if (jsonObject != null) {
              if (jsonObject.has("list")) {
                jsonArray = jsonObject.getJSONArray("list");
              }
              status = jsonObject.getString("status");
            }

            switch (status) {
              case "NOK":
                showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
                break;
              case "OK":
                list = getListActivities(jsonArray);

                if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible) {

                  GradesProfessorActivitiesListFragment.mAdapter.clear();
                  for (Object aList : list) {
                    GradesProfessorActivitiesListFragment.mAdapter.add((ActivitiesVO) aList);
                  }
                  GradesProfessorActivitiesListFragment.mAdapter.notifyDataSetChanged();
                }
                persistDataActivities(list);
                break;
              default:
                showToast(getContext().getString(R.string.defaultError));
                break;
            }
          } catch (JSONException e) {
            showToast(getContext().getString(R.string.defaultError));
            e.printStackTrace();
          }
          showSwipeRefresh(false);
          GradesProfessorActivitiesModel.getInstance()
              .setLastRefresh(key, false);
          GradesProfessorActivitiesModel.getInstance()
              .persistData();
          updateLastUpdateActivities();
          break;
        case "ACTION_GET_GRADES_BY_STU":

          try {
            jsonArray = null;
            status = "ERR";
            // Same wrapper key as ACTION_GET_GRADES.
            jsonObject = this.response
                .getJSONObject("gradeListByCourseResponse");

            if (jsonObject != null) {
              if (jsonObject.has("list")) {
                jsonArray = jsonObject.getJSONArray("list");
              }
              status = jsonObject.getString("status");
            }

            switch (status) {
              case "NOK":
                showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
                break;
              case "OK":
                list = getListGradesByStudent(jsonArray);

                if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible) {

                  GradesProfessorGradesByStudentListFragment.mAdapter.clear();

                  for (Object aList : list) {
                    GradesProfessorGradesByStudentListFragment.mAdapter.add((GradesVO) aList);
                  }
                  GradesProfessorGradesByStudentListFragment.mAdapter.notifyDataSetChanged();
                }
                persistDataGradesByStudent(list);
                break;
              default:
                showToast(getContext().getString(R.string.defaultError));
                break;
            }
          } catch (JSONException e) {
            showToast(getContext().getString(R.string.defaultError));
            e.printStackTrace();
          }
          showSwipeRefresh(false);
          GradesProfessorGradesByStudentModel.getInstance()
              .setLastRefresh(key, false);
          GradesProfessorGradesByStudentModel.getInstance()
              .persistData();
          updateLastUpdateGradesByStudent();
          break;
        case "ACTION_GET_GRADES":
          try {
            jsonArray = null;
            status = "ERR";
            jsonObject = this.response
                .getJSONObject("gradeListByCourseResponse");

            if (jsonObject != null) {
              if (jsonObject.has("list")) {
                jsonArray = jsonObject.getJSONArray("list");
              }
              status = jsonObject.getString("status");
            }

            switch (status) {
              case "NOK":
                showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
                break;
              case "OK":
                list = getListGrades(jsonArray);

                if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {

                  GradesListFragment.mAdapter.clear();

                  for (Object aList : list) {
                    GradesListFragment.mAdapter.add((GradesVO) aList);
                  }
                  GradesListFragment.mAdapter.notifyDataSetChanged();
                }
                persistData(list);
                break;
              default:
                showToast(getContext().getString(R.string.defaultError));
                break;
            }
          } catch (JSONException e) {
            showToast(getContext().getString(R.string.defaultError));
            e.printStackTrace();
          }
          showSwipeRefresh(false);
          GradesModel.getInstance()
              .setLastRefresh(key, false);
          GradesModel.getInstance()
              .persistData();
          updateLastUpdate();
          break;
        default:
          break;
      }

    }
  }

  /**
   * Se encarga de procesar la respuesta errónea del nivel de mensajes al pedir las calificaciones del usuario
   *
   * @param error Error producido por el servicio de calificaciones
   */
  @Override
  public void mashupFinishedWithError(final Object error) throws MelralorException {

    super.mashupFinishedWithError(error);

    // An error still ends the request: hide the spinner and release the in-flight flag. Otherwise
    // every later executeTask for this key would only show the spinner and never request again.
    showSwipeRefresh(false);

    if ("ACTION_GET_GRADES".equals(action)) {
      GradesModel.getInstance()
          .setLastRefresh(key, false);
      GradesModel.getInstance()
          .persistData();
    } else if ("ACTION_GET_ACTIVITIES".equals(action)) {
      GradesProfessorActivitiesModel.getInstance()
          .setLastRefresh(key, false);
      GradesProfessorActivitiesModel.getInstance()
          .persistData();
    } else if ("ACTION_GET_STUDENTS".equals(action)) {
      GradesProfessorStudentsModel.getInstance()
          .setLastRefresh(key, false);
      GradesProfessorStudentsModel.getInstance()
          .persistData();
    } else if ("ACTION_GET_GRADES_BY_STU".equals(action)) {
      GradesProfessorGradesByStudentModel.getInstance()
          .setLastRefresh(key, false);
      GradesProfessorGradesByStudentModel.getInstance()
          .persistData();
    }
  }

  /**
   * Se encarga de procesar la respuesta con error de red al pedir las calificaciones del usuario
   *
   * @param error Error provocado por la red al invocar el servicio de calificaciones
   */
  @Override
  public void mashupNetworkError(final Object error) throws MelralorException {

    super.mashupNetworkError(error);

    // Same cleanup as a service error, applied to a failed connection.
    showSwipeRefresh(false);

    if ("ACTION_GET_GRADES".equals(action)) {
      GradesModel.getInstance()
          .setLastRefresh(key, false);
      GradesModel.getInstance()
          .persistData();
    } else if ("ACTION_GET_ACTIVITIES".equals(action)) {
      GradesProfessorActivitiesModel.getInstance()
          .setLastRefresh(key, false);
      GradesProfessorActivitiesModel.getInstance()
          .persistData();
    } else if ("ACTION_GET_STUDENTS".equals(action)) {
      GradesProfessorStudentsModel.getInstance()
          .setLastRefresh(key, false);
      GradesProfessorStudentsModel.getInstance()
          .persistData();
    } else if ("ACTION_GET_GRADES_BY_STU".equals(action)) {
      GradesProfessorGradesByStudentModel.getInstance()
          .setLastRefresh(key, false);
      GradesProfessorGradesByStudentModel.getInstance()
          .persistData();
    }
  }

  /**
   * Transformar la respuesta en una lista de objetos de tipo Grades con los atributos deseados
   *
   * @param jsonArray Respuesta original del servicio de calificaciones
   * @return una lista de objetos tipo calificación con los atributos deseados
   */
  private List<GradesVO> getListGrades(final JSONArray jsonArray) {

    // A null array gives an empty list, and the empty-list message is still updated, with size
    // zero.
    List<GradesVO> list = new ArrayList<>();
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        GradesVO gradesVO = new GradesVO();

        JSONObject jObj = null;
        try {
          jObj = jsonArray.getJSONObject(i);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // A missing grade shows as "-", not blank.
        gradesVO.setGrade(JsonParser.getString(jObj, "grade", "-"));
        gradesVO.setGradeName(JsonParser.getString(jObj, "gradeName", ""));
        gradesVO.setCourseId(JsonParser.getString(jObj, "courseId", ""));
        gradesVO.setGradeColor(JsonParser.getString(jObj, "gradeColor", ""));

        gradesVO.setCellId(JsonParser.getString(jObj, "cellId", ""));
        list.add(gradesVO);
      }
    }
    updateVisibilityListGrades(list.size());
    return list;
  }

  /**
   * Transformar la respuesta en una lista de objetos de tipo Activities con los atributos deseados
   *
   * @param jsonArray Respuesta original del servicio de actividades
   * @return una lista de actividades a calificar con los atributos deseados
   */
  private List<ActivitiesVO> getListActivities(final JSONArray jsonArray) {

    List<ActivitiesVO> list = new ArrayList<>();
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        ActivitiesVO activitiesVO = new ActivitiesVO();

        // Starts as an empty object rather than null because jObj.toString() is called below. A
        // non-object element then yields an activity with default fields and no students.
        JSONObject jObj = new JSONObject();
        try {
          jObj = jsonArray.getJSONObject(i);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        activitiesVO.setActivityId(JsonParser.getString(jObj, "activityId", ""));
        activitiesVO.setActivityName(JsonParser.getString(jObj, "activityName", ""));

        // cellId defaults to component here, while the other parsers default it to empty.
        activitiesVO.setCellId(JsonParser.getString(jObj, "cellId", "component"));

        // The nested per-student list is read again from this object's JSON text.
        JSONArray json = JsonParser.getJSONArray(jObj.toString(), "list");
        List<GradesByActivityVO> listStudent = getListGradesByActivity(json);
        activitiesVO.setStudentList(listStudent);
        list.add(activitiesVO);
      }
    }
    updateVisibilityListActivities(list.size());
    return list;
  }

  /**
   * Transformar la respuesta en una lista de objetos de tipo Students con los atributos deseados
   *
   * @param jsonArray Respuesta original del servicio del listado de estudiantes
   * @return una lista de estudiantes con los atributos deseados
   */
  private List<StudentsVO> getListStudents(final JSONArray jsonArray) {

    List<StudentsVO> list = new ArrayList<>();
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        StudentsVO studentsVO = new StudentsVO();

        JSONObject jObj = null;
        try {
          jObj = jsonArray.getJSONObject(i);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // Server field names differ from the setters: userFullName becomes the name and
        // imageURLSmall the url.
        studentsVO.setStudentId(JsonParser.getString(jObj, "studentId", ""));
        studentsVO.setStudentName(JsonParser.getString(jObj, "userFullName", ""));
        studentsVO.setUrl(JsonParser.getString(jObj, "imageURLSmall", ""));

        list.add(studentsVO);
      }
    }
    updateVisibilityListStudent(list.size());
    return list;
  }

  /**
   * Transformar la respuesta en una lista de objetos de tipo GradesByActivity con los atributos deseados
   *
   * @param jsonArray Respuesta original del servicio del listado de estudiantes para una actividad
   * @return una lista de estudiantes con los atributos deseados
   */
  private List<GradesByActivityVO> getListGradesByActivity(final JSONArray jsonArray) {

    // Unlike the other parsers, this one changes no empty-list view.
    List<GradesByActivityVO> list = new ArrayList<>();
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        GradesByActivityVO gradesVO = new GradesByActivityVO();

        JSONObject jObj = null;
        try {
          jObj = jsonArray.getJSONObject(i);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        gradesVO.setFamilyName(JsonParser.getString(jObj, "familyName", ""));
        gradesVO.setStudentFullName(JsonParser.getString(jObj, "studentFullName", ""));
        gradesVO.setGrade(JsonParser.getString(jObj, "grade", ""));
        gradesVO.setUserName(JsonParser.getString(jObj, "userName", ""));
        gradesVO.setGivenName(JsonParser.getString(jObj, "givenName", ""));
        gradesVO.setGradeColor(JsonParser.getString(jObj, "gradeColor", ""));
        gradesVO.setAttempts(JsonParser.getString(jObj, "attempts", ""));
        gradesVO.setImage(JsonParser.getString(jObj, "image", ""));

        list.add(gradesVO);
      }
    }
    return list;
  }

  /**
   * Transformar la respuesta en una lista de objetos de tipo GradesByStudent con los atributos deseados
   *
   * @param jsonArray Respuesta original del servicio de calificaciones por estudiante
   * @return una lista de calificaciones por estudiante con los atributos deseados
   */
  private List<GradesVO> getListGradesByStudent(final JSONArray jsonArray) {

    List<GradesVO> list = new ArrayList<>();
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        GradesVO gradesVO = new GradesVO();

        JSONObject jObj = null;
        try {
          jObj = jsonArray.getJSONObject(i);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        gradesVO.setGrade(JsonParser.getString(jObj, "grade", "-"));
        gradesVO.setGradeName(JsonParser.getString(jObj, "gradeName", ""));
        gradesVO.setCourseId(JsonParser.getString(jObj, "courseId", ""));
        // A missing color becomes #000000 here, while getListGrades leaves it empty.
        gradesVO.setGradeColor(JsonParser.getString(jObj, "gradeColor", "#000000"));

        gradesVO.setCellId(JsonParser.getString(jObj, "cellId", ""));
        list.add(gradesVO);
      }
    }
    updateVisibilityListByStudent(list.size());
    return list;
  }

  /**
   * Cambia la visibilidad del mensaje adicional de la lista de calificaciones según el tamaño del listado
   *
   * @param listSize Tamaño del listado de calificaciones
   */
  private void updateVisibilityListGrades(int listSize) {
    // Skipped when the visible fragment belongs to another key, so one task cannot change another
    // list's empty view.
    if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {
      FragmentMelralor.setVisibilityEmptyList(GradesListFragment.mEmptyList, listSize);
    }
  }

  /**
   * Actualiza la visibilidad de la lista de actividades a calificar según el tamaño del listado
   *
   * @param listSize Tamaño del listado de actividades a calificar
   */
  private void updateVisibilityListActivities(int listSize) {
    if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible) {
      FragmentMelralor.setVisibilityEmptyList(GradesProfessorActivitiesListFragment.mEmptyList, listSize);
    }
  }

  /**
   * Cambia la visibilidad de la lista de estudiantes según el tamaño del listado
   *
   * @param listSize Tamaño del listado de estudiantes
   */
  private void updateVisibilityListStudent(int listSize) {
    if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible) {
      FragmentMelralor.setVisibilityEmptyList(GradesProfessorStudentsListFragment.mEmptyList, listSize);
    }
  }

  /**
   * Cambia la visibilidad del mensaje de calificaciones por actividad según el tamaño del listado
   *
   * @param listSize Tamaño del listado de calificaciones por actividad
   */
  @SuppressWarnings("unused")
  private void updateVisibilityListByActivity(int listSize) {
    if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible) {
      FragmentMelralor.setVisibilityEmptyList(GradesProfessorGradesByActivityListFragment.mEmptyList, listSize);
    }
  }

  /**
   * Cambia la visibilidad del mensaje de calificaciones por estudiante según el tamaño del listado
   *
   * @param listSize Tamaño del listado de calificaciones por estudiante
   */
  private void updateVisibilityListByStudent(int listSize) {
    if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible) {
      FragmentMelralor.setVisibilityEmptyList(GradesProfessorGradesByStudentListFragment.mEmptyList, listSize);
    }
  }

  /**
   * Actualiza el lastUpdate del fragment actual de la lista de calificaciones si está abierto
   */
  private void updateLastUpdate() {
    // The date shown is read from the model for this key after the response was stored.
    if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {
      FragmentMelralor.updateLastUpdate(GradesModel.getInstance()
          .getLastUpdate(key), GradesListFragment.activity);
    }
  }

  /**
   * Actualiza el lastUpdate del fragment actual de la lista de actividades a calificar si está abierto
   */
  private void updateLastUpdateActivities() {
    if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible) {
      FragmentMelralor.updateLastUpdate(GradesProfessorActivitiesModel.getInstance()
          .getLastUpdate(key), GradesProfessorActivitiesListFragment.activity);
    }
  }

  /**
   * Actualiza el lastUpdate del fragment actual de la lista de estudiantes si está abierto
   */
  private void updateLastUpdateStudents() {
    if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible) {
      FragmentMelralor.updateLastUpdate(GradesProfessorStudentsModel.getInstance()
          .getLastUpdate(key), GradesProfessorStudentsListFragment.activity);
    }
  }

  /**
   * Actualiza el lastUpdate del fragment actual de la lista de calificaciones por una actividad si está abierto
   */
  private void updateLastUpdateGradesByActivity() {
    if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible) {
      FragmentMelralor.updateLastUpdate(GradesProfessorGradesByActivityModel.getInstance()
          .getLastUpdate(key), GradesProfessorGradesByActivityListFragment.activity);
    }
  }

  /**
   * Actualiza el lastUpdate del fragment actual de la lista de calificaciones por estudiante si está abierto
   */
  private void updateLastUpdateGradesByStudent() {
    if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible) {
      FragmentMelralor.updateLastUpdate(GradesProfessorGradesByStudentModel.getInstance()
          .getLastUpdate(key), GradesProfessorGradesByStudentListFragment.activity);
    }
  }

  /**
   * Muestra o oculta el efecto pull to refresh de la lista de calificaciones si el fragment está actualmente abierto
   *
   * @param toShow flag para definir si se muestra o se oculta
   */
  private void showSwipeRefresh(boolean toShow) {
    if ("ACTION_GET_GRADES".equals(action)) {
      // The null check on the layout covers a fragment marked visible whose swipe layout is not
      // set.
      if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible && GradesListFragment.mSwipeRefreshLayout != null) {

        GradesListFragment.mSwipeRefreshLayout.setRefreshing(toShow);
      }
    } else if ("ACTION_GET_ACTIVITIES".equals(action)) {
      if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible && GradesProfessorActivitiesListFragment.mSwipeRefreshLayout != null) {

        GradesProfessorActivitiesListFragment.mSwipeRefreshLayout.setRefreshing(toShow);
      }
    } else if ("ACTION_GET_STUDENTS".equals(action)) {
      if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible && GradesProfessorStudentsListFragment.mSwipeRefreshLayout != null) {

        GradesProfessorStudentsListFragment.mSwipeRefreshLayout.setRefreshing(toShow);
      }
    } else if ("ACTION_GET_GRADES_BY_STU".equals(action)) {
      if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible && GradesProfessorGradesByStudentListFragment.mSwipeRefreshLayout != null) {

        GradesProfessorGradesByStudentListFragment.mSwipeRefreshLayout.setRefreshing(toShow);
      }
    }
  }

  /**
   * Actualiza la información del Model de la lista de calificaciones del usuario y lo persiste
   *
   * @param list listado de calificaciones a persistir
   */
  private void persistData(List<GradesVO> list) {
    // Stores the list under key, then saves the model.
    GradesModel.getInstance()
        .setGradesList(key, list);
    GradesModel.getInstance()
        .persistData();
  }

  /**
   * Actualiza la información del Model del listado de actividades a calificar y lo persiste
   *
   * @param list listado de actividades a calificar a persistir
   */
  private void persistDataActivities(List<ActivitiesVO> list) {
    GradesProfessorActivitiesModel.getInstance()
        .setActivitiesList(key, list);
    GradesProfessorActivitiesModel.getInstance()
        .persistData();
  }

  /**
   * Actualiza la información del Model del listado de estudiantes y lo persiste
   *
   * @param list listado de estudiantes a persistir
   */
  private void persistDataStudents(List<StudentsVO> list) {
    GradesProfessorStudentsModel.getInstance()
        .setStudentsList(key, list);
    GradesProfessorStudentsModel.getInstance()
        .persistData();
  }

  /**
   * Actualiza la información del Model del listado de calificaciones por estudiante y lo persiste
   *
   * @param list listado de calificaciones por estudiante a persistir
   */
  private void persistDataGradesByStudent(List<GradesVO> list) {
    GradesProfessorGradesByStudentModel.getInstance()
        .setStudentList(key, list);
    GradesProfessorGradesByStudentModel.getInstance()
        .persistData();
  }

  /**
   * Actualiza el flag de refrescado de la información del Model del listado de calificaciones
   * para pedir el servicio si es necesario
   *
   * @param isRefreshing flag de refrescado del model
   */
  private void updateIsRefresh(boolean isRefreshing) {
    // True marks a request in flight; the response and error callbacks set it back to false.
    GradesModel.getInstance()
        .setLastRefresh(key, isRefreshing);
  }

  /**
   * Actualiza el flag de refrescado de la información del Model del listado de actividades a calificar
   * para pedir el servicio si es necesario
   *
   * @param isRefreshing flag de refrescado del model
   */
  private void updateActivitiesIsRefresh(boolean isRefreshing) {
    GradesProfessorActivitiesModel.getInstance()
        .setLastRefresh(key, isRefreshing);
  }

  /**
   * Actualiza el flag de refrescado de la información del Model del listado de estudiantes
   * para pedir el servicio si es necesario
   *
   * @param isRefreshing flag de refrescado del model
   */
  private void updateStudentsIsRefresh(boolean isRefreshing) {
    GradesProfessorStudentsModel.getInstance()
        .setLastRefresh(key, isRefreshing);
  }

  /**
   * Actualiza el flag de refrescado de la información del Model del listado de calificaciones por estudiante
   * para pedir el servicio si es necesario
   *
   * @param isRefreshing flag de refrescado del model
   */
  private void updateGradesByStudentIsRefresh(boolean isRefreshing) {
    GradesProfessorGradesByStudentModel.getInstance()
        .setLastRefresh(key, isRefreshing);
  }

  /**
   * The callbacks read this field when they run, so changing it while a request is pending sends
   * the result to the new key.
   */
  public void setKey(String key) {
    this.key = key;
  }

  /**
   * Read only by executeTask; the callbacks ignore it.
   */
  public void setForceRefresh(boolean forceRefresh) {
    this.forceRefresh = forceRefresh;
  }
}
