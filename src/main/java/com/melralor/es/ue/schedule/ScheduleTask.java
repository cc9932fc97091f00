/*
 * Fetches schedule data through the inherited mashup call and turns the JSON reply into
 * ScheduleVO, DayVO and ModuleVO lists. It stores them in the ScheduleModel singleton under the
 * task's key and fills whichever screen is visible and showing that key. executeTask decides
 * whether to call, using the model's last-update time and a per-key in-progress flag; the three
 * completion callbacks clear that flag and persist the model. The list actions (dash and course)
 * and the grid action share this path, but the grid also reads days, modules and week-navigation
 * text and can draw a table. Callers set key, and optionally forceRefresh and weekToDisplay,
 * before executeTask, which records the action that the callbacks and view helpers later switch
 * on.
 */
package com.melralor.es.ue.schedule;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.schedule.model.DayVO;
import com.melralor.es.ue.schedule.model.ModuleVO;
import com.melralor.es.ue.schedule.model.ScheduleModel;
import com.melralor.es.ue.schedule.model.ScheduleVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible to execute the schedule mashup call.
 * The result is persisted in ScheduleModel and shown in the visible schedule view.
 * If the response is not successful, a message is shown to the user.
 */
public class ScheduleTask
        extends MelralorTask {

    private ScheduleListFragment scheduleListFragment;

    public ScheduleTask(Context context) {
        super(context);
    }

    /**
     * Records the action, then, for the three schedule actions, either shows the spinner when a
     * refresh for this key is already marked in progress, or starts the mashup when
     * isTimeToRefresh accepts the stored time or forceRefresh is set. A started call marks the key
     * as refreshing, so a repeat call does not send a second request; a call that fails to start
     * hides the spinner. Any other action does nothing. The grid branch repeats the list branch
     * step for step.
     */
    @Override
    public boolean executeTask(String action, String serviceId, HashMap<String, Object> params) {
        this.action = action;
        // The inherited showError flag follows forceRefresh, so it is true only for a forced run.
        showError = forceRefresh;
        switch (action) {
            case "ACTION_GET_SCHEDULE_DASH":
            case "ACTION_GET_SCHEDULE_COURSE":
                // The time of the last stored result for this key, handed to the inherited
                // isTimeToRefresh.
                Date lastUpdate = ScheduleModel.getInstance().getLastUpdate(key);
                boolean isLastRefresh = ScheduleModel.getInstance().getLastRefresh(key);
                // The flag is set by updateIsRefresh(true) below and cleared in every completion
                // callback; while it is set no new call is made and only the spinner is shown
                // again.
                if (isLastRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // callMashup is inherited; here its boolean only decides the spinner state and
                    // whether the in-progress flag is set.
                    boolean isCalled = callMashup(serviceId, params);
                    if (isCalled) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case "ACTION_GET_SCHEDULE_GRID":
                Date lastUpdateGrid = ScheduleModel.getInstance().getLastUpdate(key);
                isLastRefresh = ScheduleModel.getInstance().getLastRefresh(key);
                if (isLastRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdateGrid) || forceRefresh) {
                    boolean isCalled = callMashup(serviceId, params);
                    if (isCalled) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }

        // The result is false on every path, whether or not a call was started.
        return false;
    }

    /**
     * Calls the base first and then reads the inherited response field, doing nothing when it is
     * null. Each action parses scheduleResponse and branches on its status. Whatever the status,
     * and even after a caught JSONException, the branch ends by hiding the spinner, clearing the
     * in-progress flag, persisting the model and refreshing the last-update label.
     */
    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        if (response != null) {
            switch (action) {
                case "ACTION_GET_SCHEDULE_DASH":
                case "ACTION_GET_SCHEDULE_COURSE":
                    try {
                        JSONObject scheduleResponse = response.getJSONObject("scheduleResponse");
                        // If scheduleResponse is null the status stays ERR, and the default case
                        // shows the generic error text.
                        String status = "ERR";
                        JSONArray listArr = null;
                        if (scheduleResponse != null) {
                            // A missing list leaves listArr null, which getListSchedule turns into
                            // an empty list; an OK reply without a list therefore clears the
                            // visible adapter and passes size 0 to the empty-view helper.
                            if (scheduleResponse.has("list")) {
                                listArr = scheduleResponse.getJSONArray("list");
                            }
                            // org.json's getString throws JSONException when status is absent; the
                            // catch skips the switch but not the cleanup that follows it.
                            status = scheduleResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // For a list of three JSON entries, three ScheduleVO objects are
                                // built here, stored ungrouped and then grouped by ScheduleModel
                                // for display.
                                List<ScheduleVO> listScheduleUngrouped = getListSchedule(listArr);
                                // The ungrouped entries are stored for the key before grouping;
                                // the grouped list returned by ScheduleModel is what the screen
                                // shows.
                                persistData(listScheduleUngrouped);
                                List<ScheduleVO> listSchedule = ScheduleModel.getInstance().getScheduleGroupedList(key, listScheduleUngrouped);
                                // ScheduleListFragment exposes a static key, visibility flag and
                                // adapter; the adapter is refilled only when that screen is
                                // visible and showing this task's key, so replies for any other
                                // key only reach the model.
                                if (ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
                                    ScheduleListFragment.mAdapter.clear();
                                    for (ScheduleVO schedule : listSchedule) {
                                        ScheduleListFragment.mAdapter.add(schedule);
                                    }
                                    ScheduleListFragment.mAdapter.notifyDataSetChanged();
                                }
                                break;
                            case "NOK":
                                // NOK shows the server's message field, with the default error
                                // text passed to JsonParser.getString as the fallback.
                                showToast(JsonParser.getString(scheduleResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // These steps run for every status and after a caught JSONException: the
                    // spinner is hidden, the in-progress flag set in executeTask is cleared and
                    // saved, and the last-update label is refreshed.
                    showSwipeRefresh(false);
                    ScheduleModel.getInstance().setLastRefresh(key, false);
                    ScheduleModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

                // Same flow as the list actions, but this branch also reads days, modules and
                // week-navigation strings; each absent array becomes an empty list.
                case "ACTION_GET_SCHEDULE_GRID":
                    try {
                        JSONObject scheduleResponse = response.getJSONObject("scheduleResponse");
                        String status = "ERR";
                        JSONArray listArr = null;
                        JSONArray daysArr = null;
                        JSONArray modulesArr = null;
                        if (scheduleResponse != null) {
                            if (scheduleResponse.has("list")) {
                                listArr = scheduleResponse.getJSONArray("list");
                            }
                            if (scheduleResponse.has("days")) {
                                daysArr = scheduleResponse.getJSONArray("days");
                            }
                            if (scheduleResponse.has("modules")) {
                                modulesArr = scheduleResponse.getJSONArray("modules");
                            }
                            status = scheduleResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<ScheduleVO> listScheduleUngrouped = getListSchedule(listArr);
                                // Here grouping runs before persisting, and persistGridData stores
                                // the ungrouped entries together with days, modules and the
                                // navigation map.
                                List<ScheduleVO> listSchedule = ScheduleModel.getInstance().getScheduleGroupedList(key, listScheduleUngrouped);
                                List<DayVO> listDays = getDayList(daysArr);
                                List<ModuleVO> listModules = getModuleList(modulesArr);
                                // The map holds the first and last displayed day and the previous
                                // and next week, each defaulting to an empty string, plus
                                // weekToDisplay from setWeekToDisplay, which is null if that
                                // setter was never called.
                                HashMap<String, String> hashMap = new HashMap<>();

                                hashMap.put("firstDayOfWeekDisplay",
                                        JsonParser.getString(scheduleResponse,
                                                "firstDayOfWeekDisplay",
                                                ""));
                                hashMap.put("lastDayOfWeekDisplay",
                                        JsonParser.getString(scheduleResponse,
                                                "lastDayOfWeekDisplay",
                                                ""));
                                hashMap.put("previousWeek",
                                        JsonParser.getString(scheduleResponse,
                                                "previousWeek",
                                                ""));
                                hashMap.put("nextWeek",
                                        JsonParser.getString(scheduleResponse,
                                                "nextWeek",
                                                ""));
                                hashMap.put("weekToDisplay", weekToDisplay);
                                persistGridData(listScheduleUngrouped, listDays, listModules, hashMap);
                                // The grid screen is updated only when visible and showing this
                                // key. When its rotation field is 1, the grouped entries go into
                                // its adapter; any other value rebuilds the day header and the
                                // table from modules, ungrouped entries and days. In both cases
                                // the current week is then updated through the context, which must
                                // be a ScheduleGridActivity for the cast to succeed.
                                if (ScheduleGridActivity.key.equals(key) && ScheduleGridActivity.isVisible) {
                                    if (ScheduleGridActivity.rotation == 1) {
                                        ScheduleGridActivity.mAdapter.clear();
                                        for (ScheduleVO schedule : listSchedule) {
                                            ScheduleGridActivity.mAdapter.add(schedule);
                                        }
                                        ScheduleGridActivity.mAdapter.notifyDataSetChanged();
                                    } else {
                                        ScheduleGridActivity.buildTableDays(listDays);
                                        ScheduleGridActivity.buildTable(listModules, listScheduleUngrouped, listDays);
                                    }
                                    ((ScheduleGridActivity) getContext()).updateActualWeek();
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(scheduleResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    ScheduleModel.getInstance().setLastRefresh(key, false);
                    ScheduleModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
            }
        }
    }

    /**
     * After the base handles the error, hides the spinner and clears and saves the in-progress
     * flag so the next executeTask can call again; unlike a response, this leaves the last-update
     * label unchanged.
     */
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        showSwipeRefresh(false);
        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * A network failure gets the same cleanup as a mashup error.
     */
    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);
        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * Generate list of ScheduleVO's from the mashup JSONArray.
     * @param listArr JSONArray with schedule information.
     * @return List with ScheduleVO's.
     */
    private List<ScheduleVO> getListSchedule(JSONArray listArr) {
        List<ScheduleVO> listSchedule = new ArrayList<>();
        // Null or empty input gives an empty list.
        if (listArr != null && listArr.length() > 0) {
            for (int i = 0; i < listArr.length(); i++) {
                ScheduleVO scheduleVO = new ScheduleVO();
                JSONObject obj = null;
                try {
                    // On a bad element obj stays null and is passed on to JsonParser.getString for
                    // each field as is.
                    obj = listArr.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                scheduleVO.setStartTime(JsonParser.getString(obj, "startTime", ""));
                scheduleVO.setClassroom(JsonParser.getString(obj, "classroom", ""));
                scheduleVO.setDay(JsonParser.getString(obj, "day", ""));
                scheduleVO.setEndTime(JsonParser.getString(obj, "endTime", ""));
                // The JSON field section is stored as classroomType.
                scheduleVO.setClassroomType(JsonParser.getString(obj, "section", ""));
                scheduleVO.setCourseCode(JsonParser.getString(obj, "courseCode", ""));
                scheduleVO.setCourseName(JsonParser.getString(obj, "courseName", ""));
                scheduleVO.setProfessor(JsonParser.getString(obj, "professor", ""));
                scheduleVO.setCampus(JsonParser.getString(obj, "campus", ""));
                scheduleVO.setRow(JsonParser.getString(obj, "row", ""));
                scheduleVO.setColumn(JsonParser.getString(obj, "column", ""));
                scheduleVO.setNote(JsonParser.getString(obj, "note", ""));
                // Level does not come from the JSON; each entry is set one below
                // ScheduleConstants.TOTAL_GROUPED.
                scheduleVO.setLevel(ScheduleConstants.TOTAL_GROUPED - 1);
                scheduleVO.setCellId(JsonParser.getString(obj, "cellId", ""));
                listSchedule.add(scheduleVO);
            }
        }
        // As a side effect, the empty view of the matching visible screen is toggled by the entry
        // count before the caller persists or groups anything; the grid path does this as well.
        updateVisibilityList(listSchedule.size());
        return listSchedule;
    }

    /**
     * Generate list of Day's from the mashup JSONArray.
     * @param daysArr JSONArray with days information.
     * @return List with DayVO's.
     */
    private List<DayVO> getDayList(JSONArray daysArr) {
        List<DayVO> listDays = new ArrayList<>();
        // Parses like getListSchedule but keeps only cellId and name; null or empty input gives an
        // empty list, and no view is touched.
        if (daysArr != null && daysArr.length() > 0) {
            for (int i = 0; i < daysArr.length(); i++) {
                DayVO dayVO = new DayVO();
                JSONObject obj = null;
                try {
                    obj = daysArr.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dayVO.setCellId(JsonParser.getString(obj, "cellId", ""));
                dayVO.setName(JsonParser.getString(obj, "name", ""));
                listDays.add(dayVO);
            }
        }
        return listDays;
    }

    /**
     * Generate list of Module's from the mashup JSONArray.
     * @param modulesArr JSONArray with modules information.
     * @return List with ModuleVO's.
     */
    private List<ModuleVO> getModuleList(JSONArray modulesArr) {
        List<ModuleVO> listModules = new ArrayList<>();
        // Mirrors getDayList, producing ModuleVO entries from cellId and name.
        if (modulesArr != null && modulesArr.length() > 0) {
            for (int i = 0; i < modulesArr.length(); i++) {
                ModuleVO moduleVO = new ModuleVO();
                JSONObject obj = null;
                try {
                    obj = modulesArr.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleVO.setCellId(JsonParser.getString(obj, "cellId", ""));
                moduleVO.setName(JsonParser.getString(obj, "name", ""));
                listModules.add(moduleVO);
            }
        }
        return listModules;
    }

    /**
     * According the action, show the last update date in the visible view.
     */
    private void updateLastUpdate() {
        // Dash and course update the list fragment's activity and grid updates the grid activity,
        // each only when that screen is visible and holds this key; any other action does nothing.
        // The date shown is read back from ScheduleModel for the key.
        if (!"ACTION_GET_SCHEDULE_DASH".equals(action) && !"ACTION_GET_SCHEDULE_COURSE".equals(action)) {
            if ("ACTION_GET_SCHEDULE_GRID".equals(action) && ScheduleGridActivity.key.equals(key) && ScheduleGridActivity.isVisible) {
                FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleGridActivity.activity);
            }
        } else if (ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleListFragment.activity);
        }
    }

    /**
     * According the action, set visibility of the empty list view based on the list size.
     */
    private void updateVisibilityList(int size) {
        // Both the grid branch and the list branch require visibility and a matching key.
        if (!"ACTION_GET_SCHEDULE_DASH".equals(action) && !"ACTION_GET_SCHEDULE_COURSE".equals(action)) {
            // Any action other than the three schedule actions leaves both empty views alone.
            if ("ACTION_GET_SCHEDULE_GRID".equals(action) && ScheduleGridActivity.isVisible && ScheduleGridActivity.key.equals(key)) {
                FragmentMelralor.setVisibilityEmptyList(ScheduleGridActivity.mEmptyList, size);
            }
        } else if (ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(ScheduleListFragment.mEmptyList, size);
        }
    }

    /**
     * According the action, show or hide the loading at fragment.
     * @param isShow - Boolean used to detect if view should be show or hidden
     */
    private void showSwipeRefresh(boolean isShow) {
        // Routes the spinner state by action; the list branch also requires the fragment's swipe
        // layout to be non-null.
        if (!"ACTION_GET_SCHEDULE_DASH".equals(action) && !"ACTION_GET_SCHEDULE_COURSE".equals(action)) {
            if ("ACTION_GET_SCHEDULE_GRID".equals(action) && ScheduleGridActivity.isVisible && ScheduleGridActivity.key.equals(key)) {
                ScheduleGridActivity.mSwipeRefreshLayout.setRefreshing(isShow);
            }
        } else if (ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible && ScheduleListFragment.mSwipeRefreshLayout != null) {
            ScheduleListFragment.mSwipeRefreshLayout.setRefreshing(isShow);
        }
    }

    /**
     * Persist data at list in ScheduleModel.
     */
    private void persistData(List<ScheduleVO> listSchedule) {
        // Replaces the stored list for the key and writes the whole model; the grid path uses
        // persistGridData instead.
        ScheduleModel.getInstance().setScheduleList(key, listSchedule);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * Persist grid data in ScheduleModel.
     */
    private void persistGridData(List<ScheduleVO> listSchedule,
                                 List<DayVO> listDays,
                                 List<ModuleVO> listModules,
                                 HashMap<String, String> hashMap) {
        // Stores every grid part for the key in one call, then writes the model.
        ScheduleModel.getInstance().setScheduleGrid(key, listSchedule, listDays, listModules, hashMap);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * Update isRefresh in ScheduleModel.
     * @param isRefresh - Boolean to inform if the schedule is updating
     */
    private void updateIsRefresh(boolean isRefresh) {
        // This method itself does not call persistData; callers that clear the flag do so
        // afterwards.
        ScheduleModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Internal Attributes.
     */
    private String action;

    /**
     * Defaults to false; when true, executeTask calls regardless of the stored update time and
     * turns showError on.
     */
    private boolean forceRefresh;

    /**
     * Identifies the stored schedule in ScheduleModel and is compared with each screen's static
     * key; it should be set before executeTask, which reads it at once.
     */
    private String key;

    /**
     * Copied into the grid map under weekToDisplay; the list actions do not read it.
     */
    private String weekToDisplay;

    /**
     * Setters.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setWeekToDisplay(String weekToDisplay) {
        this.weekToDisplay = weekToDisplay;
    }
}
