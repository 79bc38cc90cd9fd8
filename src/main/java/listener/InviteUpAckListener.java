package listener;

public interface InviteUpAckListener {
    void onUpgradeProgress(int cameraId, int downPos);
    void onUpgradeFail(int cameraId, int errCode);
    void onUpgradeFinished(int cameraId);
}
