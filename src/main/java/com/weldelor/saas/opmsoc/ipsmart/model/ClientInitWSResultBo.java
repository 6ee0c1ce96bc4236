/*
 * Builds a result from a loosely typed map holding an error message, a registration flag and a
 * task list. The map constructor copies each value only when its key is present, so absent keys
 * leave the matching fields null. The task list value is turned back into text and parsed as JSON
 * into a list of maps. A private helper counts how often a substring occurs in a string.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientInitWSResultBo {

    private static final String MAP_KEY_ERRMSG = "errMsg";
    private static final String MAP_KEY_TASKLIST = "taskList";
    private static final String MAP_KEY_ISREGISTED = "isRegisted";

    public String errMsg;

    public Boolean isRegisted;

    public List<PatrolTaskBo> clientInitWSTaskResults;

    public String timeId = "";

    public ClientInitWSResultBo(Object object) throws Exception{

    }

    /**
     * A null map leaves every field at its default. A key that is present but mapped to null makes
     * toString throw NullPointerException.
     */
    public ClientInitWSResultBo(Map<String, Object> clientWSResultMap) {
        if (null != clientWSResultMap) {
            if (clientWSResultMap.containsKey(MAP_KEY_ERRMSG)) {
                this.errMsg = clientWSResultMap.get(MAP_KEY_ERRMSG).toString();
            }

            if (clientWSResultMap.containsKey(MAP_KEY_ISREGISTED)) {
                // Boolean.parseBoolean gives true only for the text "true" in any letter case. Any
                // other value, such as "1" or "yes", becomes false rather than an error.
                this.isRegisted = Boolean.parseBoolean(clientWSResultMap.get(MAP_KEY_ISREGISTED).toString());
            }

            if (clientWSResultMap.containsKey(MAP_KEY_TASKLIST)) {
                this.clientInitWSTaskResults = new ArrayList<>();

                // The stored value is rendered with toString and reparsed, so it has to print as a
                // JSON array of objects; each element becomes a HashMap keyed by field name.
                ArrayList<HashMap<String, Object>> clientInitWSTaskResultBos = (ArrayList<HashMap<String, Object>>) JsonConverter.fromJson(clientWSResultMap.get(MAP_KEY_TASKLIST).toString(), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType());
                if (null != clientInitWSTaskResultBos && clientInitWSTaskResultBos.size() > 0) {
                    for (int i = 0; i < clientInitWSTaskResultBos.size(); i++) {
                    }
                }
            }
        }
    }

    //计算子节点数量
    private int calculateNodeNum(String soureString, String note) {
        // Counts non-overlapping occurrences of note by how much removing them shortens the text.
        // For "a/b/c" and "/", 5 minus 3 is 2, divided by length 1 gives 2. An empty note makes
        // the divisor zero and throws ArithmeticException.
        int soureLength = soureString.toString().length();
        String newString = soureString.toString().replace(note, "");
        int newValue = newString.length();
        int nodeNum = (soureLength - newValue) / note.length();
        return nodeNum;
    }


    public List<PatrolTaskBo> getClientInitWSTaskResults() {
        return clientInitWSTaskResults;
    }

    public void setClientInitWSTaskResults(List<PatrolTaskBo> clientInitWSTaskResults) {
        this.clientInitWSTaskResults = clientInitWSTaskResults;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Boolean getIsRegisted() {
        return isRegisted;
    }

    public void setIsRegisted(Boolean isRegisted) {
        this.isRegisted = isRegisted;
    }
}
