/*
 * Builds a feature's body as a BezierCurve whose axis runs along local z for the feature's
 * thickness, centered on the origin, and passes through the annotations transform. The radius is
 * half the length of the transformed (offsetX, 0, 0) vector. A deprecated static helper builds an
 * n-sided prism Bundle from side quads and optional end caps. The label table is filled once in
 * the static block.
 */
package unnamed;

import app.math.PointF3;
import app.math.PointD3;
import app.math.PointF2;
import app.math.Vec3d;
import app.math.Vec3f;

import java.util.ArrayList;
import java.util.List;

public class PrismSolid extends Feature {

    /**
     * createBody replaces a zero thickness with 1.0e-6, so this field can change when the body is
     * built.
     */
    public double thickness;
    /**
     * If the annotations transform keeps lengths, offsetX 4 gives radius 2.
     */
    public double offsetX;

    private static final String[] strings;
    static {
        // Unlike FilletArc, this table reads a single block and stops when its data runs out.
        String[] DESCRYPT=new String[2];
        int hn_array_index=0;
        String hn_string_data="";
        int hn_string_length=hn_string_data.length();
        char hn_base_char='4';
        int hn_index_of_string=-1;
        int hn_sugar=67;
        java.util.Arrays.fill(DESCRYPT, "");
        if (hn_string_data.length() > 0)
        while (true) {
            hn_index_of_string++;
            char[] hn_bytes=hn_string_data.substring(hn_index_of_string, hn_index_of_string + hn_base_char).toCharArray();
            int hn_sub_index=0;
            //a chunk of at most one char is still xored once
            if(hn_bytes.length<=0x1){
                hn_bytes[hn_sub_index] = (char) (hn_bytes[hn_sub_index] ^ ( hn_sugar ^( hn_sugar_hash( hn_sub_index % 0x7) )));
                hn_sub_index++;
            }
            while(hn_bytes.length>hn_sub_index){
                hn_bytes[hn_sub_index] = (char) (hn_bytes[hn_sub_index] ^ ( hn_sugar ^( hn_sugar_hash( hn_sub_index % 0x7) )));
                hn_sub_index++;
            }
            DESCRYPT[hn_array_index++]=new String(hn_bytes).intern();
            hn_index_of_string+=hn_base_char;
            if(hn_index_of_string<hn_string_length){
                //the char after a chunk holds the length of the next one
                hn_base_char=hn_string_data.charAt(hn_index_of_string);
                continue;
            }
            break;
        }
        strings = DESCRYPT;
    }

    /**
     * Key byte for positions 0 to 5, and 0xd for 6 and above.
     */
    private static char hn_sugar_hash(int hn_ror_value)
    {
        switch (hn_ror_value) {
            case 0x0:
                return 0x1f;
            case 0x1:
                return 0x1f;
            case 0x2:
                return 0x71;
            case 0x3:
                return 0x31;
            case 0x4:
                return 0x79;
            case 0x5:
                return 0x5f;
            default:
                return 0xd;
        }
    }

    public PrismSolid(StringListStore s) {
        super(strings[1], s);
    }

    @Override
    protected Node4 createBody(boolean isDynamic, AppContext3 ap, Settings tpSettings, boolean createTris, boolean force) {//NOPMD
        BezierCurve curve=null;
        try {
            curve=new BezierCurve(ap,tpSettings);
            try {
                // A zero thickness would make the two axis ends a and b the same point.
                if(thickness==0){
                    thickness=1.0e-6;
                    }
                }
            catch(Exception e){
                // wrapException returns e unchanged, and the outer catch then logs it.
                throw wrapException(e);
                }
            Vec3d offset=new Vec3d(offsetX,0,0);
            this.annotations.transform(offset);
            // The axis ends sit at -thickness/2 and +thickness/2 on local z before the transform.
            PointD3 a=new PointD3(0,0,-0.5*thickness);
            this.annotations.transform(a);
            PointD3 b=new PointD3(0,0,0.5*thickness);
            this.annotations.transform(b);
            double radius=0.5*offset.length();
            curve.setAxis(a,b,radius);
            if(createTris){
                curve.rebuild();
                }
            }
        catch(Exception e){
            Log.LOGGER.error(strings[0]);
            }
        return curve;
        }

    //creates a Bundle for a prism with circular section,
    //given actual values for the prism dimensions
    //vertical center line passes through point (0,0,0)
    //flats is an array of booleans for the two ends of the cylinder
    //if flats is null, make both flat

    @Deprecated
    public static Bundle createPrism(float diameter, float height, int sides, boolean[] flats) {
        List<PointF2> cp=Geometry4.circlePoints(sides);//NOPMD
        List<PointF3> bot=new ArrayList<PointF3>();
        List<PointF3> top=new ArrayList<PointF3>();
        for(PointF2 p:cp){
            bot.add(new PointF3(diameter*p.x,-0.5f*height,diameter*p.y));
            top.add(new PointF3(diameter*p.x,0.5f*height,diameter*p.y));
            }
        PointF3 inside=new PointF3(0,-0.5f*height,0);
        // Slots 0 to sides-1 hold radial normals from the bottom center. Slot sides holds +y and
        // slot sides+1 holds -y.
        Vec3f[] normals=new Vec3f[sides+2];
        int count=0;
        for(PointF3 p:bot){
            normals[count++]=Geometry2.normalFrom(inside, p);
            }
        normals[sides]=new Vec3f(0,1,0);
        normals[sides+1]=new Vec3f(0,-1,0);
        // Indices 0 to sides-1 form the top ring, and sides to 2*sides-1 form the bottom ring.
        PointD3[] verts=new PointD3[sides*2];
        for(int i=0;i<sides;i++){
            verts[i]=new PointD3(top.get(i));
            verts[i+sides]=new PointD3(bot.get(i));
            }
        Bundle loop=new Bundle(null);
        loop.vertices=verts;
        loop.normals=normals;
        loop.meshes=new ArrayList<Mesh>();
        Mesh cap=new Mesh("");//NOPMD
        loop.meshes.add(cap);
        //do the side
        for(int i=0;i<sides;i++){
            FaceIndices facet=new FaceIndices();//NOPMD
            cap.addItem(facet);
            facet.addVertexIndex(i);
            facet.addTextureIndex(i);
            facet.addVertexIndex((i+1)%sides);
            facet.addTextureIndex((i+1)%sides);
            facet.addVertexIndex((sides)+((i+1)%sides));
            facet.addTextureIndex((i+1)%sides);
            facet.addVertexIndex((sides)+i);
            facet.addTextureIndex(i);
            }
        //flats[0] and flats[1] switch the two end caps
        boolean top2=(flats==null)?true:flats[0];
        boolean bottom=(flats==null)?true:flats[1];
        //cap over the lower ring
        if(top2){
            FaceIndices facet=new FaceIndices();//NOPMD
            cap.addItem(facet);
            for(int i=0;i<sides;i++){
                facet.addVertexIndex((sides)+i);
                facet.addTextureIndex(sides+1);
                }
            }
        //cap over the upper ring
        if(bottom){
            FaceIndices facet=new FaceIndices();//NOPMD
            cap.addItem(facet);
            for(int i=0;i<sides;i++){
                facet.addVertexIndex(sides-1-i);
                facet.addTextureIndex(sides);
                }
            }
        loop.finish();
        return loop;
        }
    private static Exception wrapException(Exception e) {
        return e;
        }

    }
