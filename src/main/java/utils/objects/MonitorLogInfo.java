package utils.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the monitor log list. A row with dateOnly 1 is a date header that carries only its
 * date; a row with dateOnly 0 is a record (a location or a recording) read from the remote monitor
 * table: its log id, token, title (t), date and time, its GPS points and its recordings.
 * choice marks a row picked for deletion.
 */
public class MonitorLogInfo {
    private int id;
    private int dateOnly;
    private String date;
    private String time;
    private String tk;
    private String t;
    private ArrayList<LocBean> gpsList;
    private List<AudioRec> audioList;
    private boolean choice;

    public MonitorLogInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDateOnly() {
        return dateOnly;
    }

    public void setDateOnly(int dateOnly) {
        this.dateOnly = dateOnly;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public ArrayList<LocBean> getGpsList() {
        return gpsList;
    }

    public void setGpsList(ArrayList<LocBean> gpsList) {
        this.gpsList = gpsList;
    }

    public List<AudioRec> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<AudioRec> audioList) {
        this.audioList = audioList;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    @Override
    public String toString() {
        return "MonitorLogInfo [id=" + id + ", dateOnly=" + dateOnly + ", date=" + date + ", time="
                + time + ", tk=" + tk + ", t=" + t + ", gpsList=" + gpsList + ", audioList="
                + audioList + ", choice=" + choice + "]";
    }
}
