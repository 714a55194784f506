/*
 * Builds status lines for the propagation phase from a static texts table, choosing phase text by
 * mode and outcome text by state. A finished success shows the magnitude and level. An ongoing
 * report shows them only when both are non-zero, plus the inherited value when positive. No
 * factory methods are defined here, so callers fill level and magnitude through the setters before
 * describe() is used.
 */
package unnamed;

/**
 * Marker reporting the outcome of the propagation phase.
 *
 * The level and the magnitude are shown in the description when both are set.
 */
public class PropagationReport extends Marker2{
    private int level;
    private double magnitude;

    public void setLevel(int l){
        level = l;
    }
    
    public void setMagnitude(double m){
        magnitude = m;
    }
    @Override
    public String describe() {
        String prefix  = SolverBase.getPrefix();
        String     s = (new LocalizedText(texts[6])).toString();
        s += "";
        // With a null solver prefix, DETECT falls through to PROPAG and then TEXTURING, appending
        // all three phase texts; PROPAG alone then appends two.
        switch(mode){
            case DETECT:
                s+= new LocalizedText(texts[9]).toString();
                if(prefix != null)
                    break;
            case PROPAG:
                s += new LocalizedText(texts[16]).toString();
                if(prefix != null)
                    break;
            case TEXTURING:
                s += new LocalizedText(texts[7]).toString();
                break;
        }
        switch(state){
            case DONE_SUCCESS:
                s += new LocalizedText(texts[18]).toString();
                 s += texts[14];
                 s += texts[2];
                 s += String.format(texts[4], magnitude);
                 s+= texts[11];
                 s+= level;
                 s+= texts[10];
                 break;
            case DONE_FAIL:
                s += new LocalizedText(texts[1]).toString();
                s += "";
                break;
            case ONGOING:
                s += new LocalizedText(texts[13]).toString();
                // Both must be non-zero: a magnitude of 2.5 with level 0 shows neither.
                if(magnitude != 0 && level != 0){
                    s += texts[5];
                    s += texts[3];
                    s += String.format(texts[12], magnitude);
                    s += texts[17];
                    s+= level;
                    s+=texts[15];
                }
                // The value is cast to int, truncating toward zero, so 3.9 appears as 3.
                if(value > 0)
                    s += texts[0] + ((int)value) + texts[8]; 
                break;
            // Any other state produces null rather than a description.
            default:
                return null;
        }
        return s;
    }
    
    @Override
    public int getKind() {
        return 1;
    }
    private final static String texts[];
    static{
        String val[] = new String[19];
        int idx = 0;
        String s = "";
        int en = s.length();
        int j = 3;
        int i = -1;
        int er = 97;
        boolean secondPart = false;
        // the texts are stored as length-prefixed chunks in two segments, each XOR-coded with its own key
        java.util.Arrays.fill(val, "");
        if (s.length() > 0)
        while(true){
            i++;
            // Takes the next chunk of j characters, starting at length 3 and then using the
            // character after each chunk as the next length.
            char[] ap = s.substring(i, i + j).toCharArray();
            int k = 0;
            do{
                int k2;
                switch(k % 7){
                case 0:
                    k2 = 104;
                    break;
                case 1:
                    k2 = 9;
                    break;
                case 2:
                    k2 = 17;
                    break;
                case 3:
                    k2 = 90;
                    break;
                case 4:
                    k2 = 112;
                    break;
                case 5:
                    k2 = 16;
                    break;
                default:
                    k2 = 78;
                    break;
                }
                // Each character is XORed with er combined with one of seven per-position
                // constants chosen by k modulo 7.
                ap[k] = (char)(ap[k] ^ (er ^ k2));
                k++;
            }while(k < ap.length);
            val[idx++] = (new String(ap)).intern();
            if((i += j) < en){
                j = s.charAt(i);
                continue;
            }
            // The second segment runs once with start length 7 and key 3, after which the loop
            // ends and the table is published.
            if(secondPart)
                break;
            secondPart = true;
            s = "";
            en = s.length();
            j = 7;
            i = -1;
            er = 3;
        }
        texts = val;
    }

}
