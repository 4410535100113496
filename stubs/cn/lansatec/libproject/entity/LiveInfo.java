package cn.lansatec.libproject.entity;

/**
 * Stand-in for the LansaTec liveness engine (cn.lansatec.libproject, no registry serves it): a
 * liveness pass, its best face crop (JPEG) and the anti-hack parameters.
 */
public class LiveInfo {
    private final byte[] clipedBestFace;
    private final String hackParams;

    public LiveInfo(byte[] clipedBestFace, String hackParams) {
        this.clipedBestFace = clipedBestFace;
        this.hackParams = hackParams;
    }

    public byte[] getClipedBestFace() {
        return clipedBestFace;
    }

    public String getHackParams() {
        return hackParams;
    }
}
