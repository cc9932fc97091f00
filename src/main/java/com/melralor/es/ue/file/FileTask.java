/*
 * Runs the request for one course's file list and applies its result. Callers set the key and
 * forceRefresh before executeTask. executeTask then either skips, shows a refresh already under
 * way, or calls the server and flags the key as refreshing in FileModel. One of the three mashup
 * callbacks follows; each clears that flag and persists the model. A successful response also
 * replaces the cached list and, when FileListFragment is visible on the same key, its adapter
 * contents.
 */
package com.melralor.es.ue.file;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.file.model.FileModel;
import com.melralor.es.ue.file.model.FileVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileTask extends MelralorTask {
    private String action;
    private boolean forceRefresh;
    private String key;


    public FileTask(Context context) {
        super(context);
    }


    @Override
    public boolean executeTask(String action, String url, HashMap<String, Object> params) {
        this.action = action;
        // showError follows forceRefresh, so the load started when the screen opens sets it false.
        showError = forceRefresh;
        switch (action) {
            case FileConstants.ACTION_GET_FILE_LIST:
                Date lastUpdate = FileModel.getInstance().getLastUpdate(key);
                // A refresh already flagged for this key, possibly by an earlier task, only turns
                // the spinner on, so no duplicate request is sent.
                if(FileModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(url, params)) {
                        showSwipeRefresh(true);
                        // Set only after callMashup accepted the request; if it refused, no flag
                        // is left behind to block later calls.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object obj) throws MelralorException {
        super.mashupFinishedWithResponse(obj);
        if (response != null) {
            switch (action) {
                case FileConstants.ACTION_GET_FILE_LIST:

                    try {
                        String status;

                        // A response with no files object, or with no status in it, counts as ERR
                        // and reaches the default branch. For example,
                        // {"files":{"status":"NOK","message":"m"}} shows m, while {} shows the
                        // generic error.
                        JSONObject data = response.optJSONObject("files");
                        JSONArray list = null;
                        int statusType;
                        if (data != null) {
                            if (data.has("list")) {
                                list = data.getJSONArray("list");
                            }
                            status = data.optString("status", "ERR");
                        } else {
                            status = "ERR";
                        }

                        switch (status) {
                            case "OK":
                                statusType = 0;
                                break;
                            case "NOK":
                                statusType = 1;
                                break;
                            default:
                                statusType = -1;
                        }

                        switch (statusType) {
                            case 0:
                                // A missing list gives an empty result, which still replaces the
                                // cached list and clears the adapter.
                                List<FileVO> listFile = getListFile(list);
                                // Touches the adapter only when the screen is showing this task's
                                // key. Otherwise the data is only persisted, and onResume picks it
                                // up from the model.
                                if(FileListFragment.key.equals(key) && FileListFragment.isVisible) {
                                    FileListFragment.mAdapter.clear();
                                    for(FileVO message:listFile) {
                                        FileListFragment.mAdapter.add(message);
                                    }
                                    FileListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(listFile);
                                break;
                            case 1:
                                showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs for every status and after a JSONException, so the spinner stops and
                    // the refreshing flag is cleared and saved even when parsing failed.
                    showSwipeRefresh(false);
                    FileModel.getInstance().setLastRefresh(key, false);
                    FileModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
            }

        }
    }

    @Override
    public void mashupFinishedWithError(Object obj) throws MelralorException {
        super.mashupFinishedWithError(obj);

        if (FileConstants.ACTION_GET_FILE_LIST.equals(action)) {
            showSwipeRefresh(false);
            // The flag is persisted, so clearing and saving it here keeps a failed request from
            // blocking refreshes for this key, even after a restart.
            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        }

    }

    @Override
    public void mashupNetworkError(Object obj) throws MelralorException {
        super.mashupNetworkError(obj);

        if (FileConstants.ACTION_GET_FILE_LIST.equals(action)) {
            showSwipeRefresh(false);
            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        }

    }

    /**
     * Each array element becomes a FileVO, with absent fields set to empty strings; a null or
     * empty array yields an empty list. It also updates the empty-list view with the resulting
     * count.
     */
    private List<FileVO> getListFile (JSONArray list) {
        List<FileVO> listFile = new ArrayList<>();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                FileVO fileVO = new FileVO();
                JSONObject file = null;
                try {
                    file = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fileVO.setTitle(JsonParser.getString(file, "fileTitle", ""));
                fileVO.setType(JsonParser.getString(file, "type", ""));
                fileVO.setPath(JsonParser.getString(file, "path", ""));
                fileVO.setUrl(JsonParser.getString(file, "fileURL", ""));
                listFile.add(fileVO);
            }
        }

        updateVisibilityList(listFile.size());
        return listFile;
    }

    private void updateLastUpdate(){
        if(FileListFragment.key.equals(key) && FileListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(FileModel.getInstance().getLastUpdate(key), FileListFragment.activity);
        }
    }

    private void updateVisibilityList(int size) {
        if(FileListFragment.key.equals(key) && FileListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(FileListFragment.mEmptyList,size);
        }
    }

    private void showSwipeRefresh(boolean status) {
        // The null check covers the period after onDestroyView has cleared the layout.
        if(FileListFragment.key.equals(key) && FileListFragment.isVisible && FileListFragment.mSwipeRefreshLayout != null) {
            FileListFragment.mSwipeRefreshLayout.setRefreshing(status);
        }
    }
    private void persistData(List<FileVO> listFile) {
        FileModel.getInstance().setFileList(key, listFile);
        FileModel.getInstance().persistData();
    }

    private void updateIsRefresh(boolean status) {
        FileModel.getInstance().setLastRefresh(key, status);
    }
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
