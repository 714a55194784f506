/*
 * Builds human-readable status lines for the detection phase and broadcasts finished outcomes.
 * describe() picks phase text by the marker's mode, then outcome text by its state, adding the
 * intensity and the inherited value where set. The static factories create a fresh report in
 * DETECT mode, set its state (and intensity on success) and pass it to
 * TaskScheduler.notifyListeners inside a SourceHolder.
 */
package unnamed;

/**
 * Marker reporting the outcome of the detection phase, with the measured intensity.
 */
public class DetectionReport extends Marker2{
   
    /**
     * Defaults to zero; in the ONGOING state a zero intensity leaves the intensity part out of the
     * description.
     */
    private double intensity;
    
    public void setIntensity(double v){
        intensity = v;
    }
    
    @Override
    public String describe() {
        String prefix  = SolverBase.getPrefix();
        String     s = (new LocalizedText(texts[1])).toString();
        // DETECT falls through into TEXTURING unless the solver prefix is non-null, so with a null
        // prefix both phase texts are appended.
        switch(mode){
            case DETECT:
                s += new LocalizedText(texts[8]).toString();
                if(prefix != null)
                    break;
            case TEXTURING:
                s += new LocalizedText(texts[14]).toString();
                break;
        }
        switch(state){
            case ONGOING:
                s += new LocalizedText(texts[3]).toString();
                if(intensity != 0){
                    s += texts[9];
                    s += texts[4];
                    s += String.format(texts[11], intensity);
                    s += texts[6];
                }
                // The inherited value is truncated toward zero, so 42.7 is shown as 42; zero or
                // negative values add nothing.
                if(value > 0)
                    s += texts[0] + ((int)value) + texts[12];
                break;
            case DONE_SUCCESS:
                s += new LocalizedText(texts[10]).toString();
                s += texts[13];
                s += texts[7];
                s += String.format(texts[5], intensity);
                s += texts[2];
                break;
            case DONE_FAIL:
                s += new LocalizedText(texts[15]).toString();
                s += "";
                break;
            // Any state other than the three handled yields null instead of a string.
            default:
                return null;
        }
        
        return s;
    }
    
    public static void reportFailure(){
        // Intensity is never set here, so a failure report carries the default 0.
        DetectionReport m = new DetectionReport();
        m.setMode(Phase.DETECT);
        m.setState(Status2.DONE_FAIL);
        TaskScheduler.notifyListeners(new SourceHolder(m));
    }

    public static void reportSuccess(double intensity){
        DetectionReport m = new DetectionReport();
        m.setMode(Phase.DETECT);
        m.setState(Status2.DONE_SUCCESS);
        m.setIntensity(intensity);
        TaskScheduler.notifyListeners(new SourceHolder(m));
    }
    @Override
    public int getKind() {
        return 3;
    }
    
    private final static String texts[];
    static{
        String val[] = new String[16];
        int idx = 0;
        String s = "";
        int en = s.length();
        int j = 3;
        int i = -1;
        int er = 105;
        boolean secondPart = false;
        // the texts are stored as length-prefixed chunks in two segments, each XOR-coded with its own key
        java.util.Arrays.fill(val, "");
        if (s.length() > 0)
        while(true){
            i++;
            // Takes the next chunk of j characters; the first chunk is 3 long, and each later
            // length is read from the character just after the previous chunk.
            char[] ap = s.substring(i, i + j).toCharArray();
            int k = 0;
            do{
                int k2;
                switch(k % 7){
                case 0:
                    k2 = 87;
                    break;
                case 1:
                    k2 = 24;
                    break;
                case 2:
                    k2 = 38;
                    break;
                case 3:
                    k2 = 93;
                    break;
                case 4:
                    k2 = 90;
                    break;
                case 5:
                    k2 = 74;
                    break;
                default:
                    k2 = 101;
                    break;
                }
                // Each character is XORed with er combined with one of seven constants picked by
                // its position modulo 7.
                ap[k] = (char)(ap[k] ^ (er ^ k2));
                k++;
            }while(k < ap.length);
            val[idx++] = (new String(ap)).intern();
            if((i += j) < en){
                j = s.charAt(i);
                continue;
            }
            // After the first segment the loop restarts once on the second segment with its own
            // start length and key, then stops.
            if(secondPart)
                break;
            secondPart = true;
            s = "";
            en = s.length();
            j = 29;
            i = -1;
            er = 14;
        }
        texts = val;
    }
}
