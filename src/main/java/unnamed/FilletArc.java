/*
 * Models a fillet as a closed Elbow between an inner and an outer radius over a sweep angle,
 * placed by the feature's frame, and finds such fillets along a chain of BezierCurves.
 * filletBetween checks a curve pair with ToolPathBuilder.isCompatiblePair, picks the end of each
 * curve nearest a shared intersection point, and passes those ends to buildFillet, which builds
 * the FilletArc, its frame and its tangent points as a Candidate. findFillets keeps the closest
 * Candidate on each end of every curve, files it in the buckets of both curves it joins, then
 * trims each bucket by distance and cutoff. With preview set, it also moves the joined curve ends
 * onto the tangent points. The static table `strings` is filled once at class load and indexed by
 * the constructor and the side tests.
 */
package unnamed;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

public class FilletArc extends Feature {

    /**
     * Scales the arc radius in buildFillet: r = 2 * SPAN_FACTOR * danger, so danger 2.0 gives r =
     * 5.2.
     */
    private static final double SPAN_FACTOR=1.3;

    /**
     * Set by buildFillet to r - danger and r + danger, and handed to the Elbow in createBody as
     * its inner and outer radius.
     */
    public double minRadius;
    public double maxRadius;
    /**
     * Radians in [0, 2π), taken from acos in buildFillet and mirrored past π when the winding test
     * is negative.
     */
    public double sweepAngle;

    /**
     * Filled once by the static block below and read only by index.
     */
    private static final String[] strings;
    static {
        String[] DESCRYPT=new String[7];
        int hn_array_index=0;
        String hn_string_data="";
        int hn_string_length=hn_string_data.length();
        char hn_base_char=0xE;
        int hn_index_of_string=-1;
        int hn_sugar=120;
        boolean hn_second_block=false;
        Arrays.fill(DESCRYPT, "");
        // Reads chunks until the data runs out, then loads the second block's data, start length
        // and sugar, and stops at the end of that block.
        if (hn_string_data.length() > 0)
        while (true) {
            hn_index_of_string++;
            // Each chunk starts one char past the previous length char and spans hn_base_char
            // chars.
            char[] hn_bytes=hn_string_data.substring(hn_index_of_string, hn_index_of_string + hn_base_char).toCharArray();
            int hn_sub_index=0;
            //a chunk of at most one char is still xored once
            if(hn_bytes.length<=0x1){
                hn_bytes[hn_sub_index] = (char) (hn_bytes[hn_sub_index] ^ (hn_sugar ^ hn_sugar_hash(hn_sub_index % 0x7)));
                hn_sub_index++;
            }
            // Every char is XORed with hn_sugar and the hash byte for its position modulo 7.
            while(hn_bytes.length>hn_sub_index){
                hn_bytes[hn_sub_index] = (char) (hn_bytes[hn_sub_index] ^ (hn_sugar ^ hn_sugar_hash(hn_sub_index % 0x7)));
                hn_sub_index++;
            }
            DESCRYPT[hn_array_index++]=new String(hn_bytes).intern();
            // Steps past the chunk onto the char that holds the next chunk's length.
            hn_index_of_string+=hn_base_char;
            if(hn_index_of_string<hn_string_length){
                //the char after a chunk holds the length of the next one
                hn_base_char=hn_string_data.charAt(hn_index_of_string);
                continue;
            }
            if(hn_second_block){
                break;
            }
            hn_second_block=true;
            hn_string_data="";
            hn_string_length=hn_string_data.length();
            hn_base_char='2';
            hn_index_of_string=-1;
            hn_sugar=83;
        }
        strings = DESCRYPT;
    }

    /**
     * Gives the key byte for positions 0 to 5, and 0x62 for 6 and above.
     */
    private static char hn_sugar_hash(int hn_ror_value)
    {
        switch (hn_ror_value) {
            case 0x0:
                return 0x5C;
            case 0x1:
                return 0x48;
            case 0x2:
                return 0x18;
            case 0x3:
                return 0x7C;
            case 0x4:
                return 0x40;
            case 0x5:
                return 0x4c;
            default:
                return 0x62;
        }
    }

    /** The fillet's radii and sweep, as told in messages. */
    public String getDescription() {
        return "radius " + minRadius + ".." + maxRadius + ", sweep " + sweepAngle;
    }

    public FilletArc(StringListStore s) {
        // Passes the first table entry to Feature as this feature's label.
        super(strings[0], s);
    }

    /**
     * Builds a closed Elbow from the radii, sweep and frame, and refreshes its geometry only when
     * createTris is set. On any exception it logs and returns the elbow as far as it was built,
     * which is null if the constructor threw.
     */
    @Override
    protected Node4 createBody(boolean isDynamic, AppContext3 ap, Settings tpSettings, boolean createTris, boolean force) {//NOPMD
        Elbow elbow=null;
        try {
            elbow=new Elbow(ap,tpSettings);
            elbow.setClosed(true);
            elbow.setInnerRadius(this.minRadius, true);
            elbow.setOuterRadius(this.maxRadius, true);
            elbow.setAngle(this.sweepAngle);
            elbow.setTransform(this.getFrame());
            if (createTris) {
                elbow.refreshGeometry();
            }
        } catch (Exception ex) {
            Log.LOGGER.error(strings[5]);
            Log.LOGGER.error(Log.format(ex));
        }
        return elbow;
    }

//pairs each end of every curve with the nearest curve that a fillet arc can join
//and returns those fillets. When preview is set, the joined curve ends are moved
//to the tangent points of their fillets.
    public static List<FilletArc> findFillets(List<BezierCurve> chain, double smallR, double bigR, double idealR,
            boolean preview, double cutoff) {//NOPMD
        String[] flags=getStrings();
        List<FilletArc> out=new ArrayList<FilletArc>();
        // An empty chain returns the empty list before any bucket is made.
        if(CollectionUtils.isEmpty(chain)){
            return out;
            }
        int n=chain.size();
        // Row-major n×n pair matrix: pair (ia, ib) sits at ia*n+ib. With n = 3, pair (1, 2) is
        // slot 5 and its mirror (2, 1) is slot 7.
        boolean[] allowed=new boolean[n*n];
        Arrays.fill(allowed, false);
        EdgeBucket[] buckets=new EdgeBucket[n];
        for(int i=0;i<buckets.length;i++){
            buckets[i]=new EdgeBucket();
            }
        //the closest fillet on each end of every curve goes into the buckets of both curves it joins
        for(int ia=0;ia<n;ia++){
            BezierCurve a=chain.get(ia);
            // best[0] holds the nearest candidate whose sideA matches strings[3] (compared
            // ignoring case), and best[1] holds all other sides. Only a strictly smaller distance
            // replaces the entry, so on a tie the first one found stays.
            Candidate[] best=new Candidate[2];
            for(int ib=0;ib<n;ib++){
                // A curve is paired with itself only when flags is not null.
                if(ib!=ia||flags!=null){
                    Candidate proposal=filletBetween(a,chain.get(ib),smallR,bigR,idealR);
                    if(proposal!=null){
                        proposal.indexA=ia;
                        proposal.indexB=ib;
                        int side=(proposal.sideA.equalsIgnoreCase(strings[3]))?0:1;
                        if(best[side]==null){
                            best[side]=proposal;
                            }
                        else{
                            if(proposal.distance<best[side].distance){
                                best[side]=proposal;
                                }
                            }
                        }
                    }
                }
            for(int k=0;k<2;k++){
                Candidate proposal=best[k];
                if(proposal!=null){
                    int idxA=proposal.indexA;
                    int idxB=proposal.indexB;
                    allowed[idxA*chain.size()+idxB]=true;
                    allowed[idxB*chain.size()+idxA]=true;
                    // The same Candidate object goes into both curves' buckets, so each bucket can
                    // later remove it from the other bucket.
                    buckets[idxA].candidates.add(proposal);
                    buckets[idxB].candidates.add(proposal);
                    }
                }
            }
        //reduce each bucket to the nearest fillet on each end of its curve
        //and add the kept fillets to the output list
        for(int i=0;i<n;i++){
            BezierCurve a=chain.get(i);
            EdgeBucket bucket=buckets[i];
            if(bucket!=null||flags!=null){
                List<Candidate> candidates=bucket.candidates;
                if(!CollectionUtils.isEmpty(candidates)||flags!=null){
                    // Gives one index per end of curve a, or -1 when no candidate on that end is
                    // below cutoff.
                    int[] nearest=nearestIndices(candidates,a,cutoff);
                    Candidate[] best=new Candidate[2];
                    for(int k=0;k<2;k++){
                        best[k]=(nearest[k]!=-1)?bucket.candidates.get(nearest[k]):null;
                        }
                    //remove the pairs not kept from the other curves' buckets
                    for(int k=0;k<2;k++){
                        for(int j=0;j<candidates.size();j++){
                            if((j!=nearest[k]&&j!=nearest[1-k])||flags!=null){
                                Candidate proposal=candidates.get(j);
                                BezierCurve keeperA=proposal.curveA;
                                BezierCurve keeperB=proposal.curveB;
                                // The other curve is curveB when this curve is curveA, and curveA
                                // otherwise.
                                BezierCurve other=(keeperA==a)?keeperB:keeperA;
                                if(other!=null){
                                    buckets[chain.indexOf(other)].candidates.remove(proposal);
                                    }
                                }
                            }
                        }
                    // The bucket then holds at most the two kept candidates, one per end.
                    candidates.clear();
                    for(int k=0;k<2;k++){
                        if(best[k]!=null){
                            candidates.add(best[k]);
                            // Two curves can keep the same fillet, so contains stops it from being
                            // added twice.
                            if(!out.contains(best[k].fillet)){
                                out.add(best[k].fillet);
                                }
                            }
                        }
                    }
                }
            }
        // Without preview the curves are left untouched.
        if(!preview){
            return out;
            }
        //move the joined ends of both curves to the fillet's tangent points
        for(int i=0;i<n;i++){
            EdgeBucket bucket=buckets[i];
            if(bucket!=null||flags!=null){
                List<Candidate> candidates=bucket.candidates;
                if(!CollectionUtils.isEmpty(candidates)||flags!=null){
                    for(Candidate proposal:candidates){
                        BezierCurve curveA=proposal.curveA;
                        PointD3 tangentA=proposal.tangentA;
                        // The end index is 0 when the side matches strings[4] and 1 otherwise.
                        // After the move the curve is updated, made inactive, and its
                        // RECALCULATE_SHAPE flag is cleared.
                        curveA.setEndPoint((proposal.sideA.equalsIgnoreCase(strings[4]))?0:1, tangentA);
                        curveA.update();
                        curveA.setActive(false);
                        curveA.setFlag(ChangeKind.RECALCULATE_SHAPE.name(), false);
                        BezierCurve curveB=proposal.curveB;
                        PointD3 tangentB=proposal.tangentB;
                        curveB.setEndPoint((proposal.sideB.equalsIgnoreCase(strings[4]))?0:1, tangentB);
                        curveB.update();
                        curveB.setActive(false);
                        curveB.setFlag(ChangeKind.RECALCULATE_SHAPE.name(), false);
                        }
                    }
                }
            }
        return out;
        }
    /**
     * Ranks the candidates that touch curve by end. Only distances strictly below cutoff count,
     * and on a tie the earlier index stays. For example, distances 3, 1, 4 on end 0 with cutoff 2
     * give index 1, and with cutoff 1 they give -1.
     */
    private static int[] nearestIndices(List<Candidate> list, BezierCurve curve, double cutoff){//NOPMD
        //index of the nearest candidate below cutoff on each end of this curve, or -1
        int[] out=new int[]{-1,-1};
        String[] flags=getStrings();
        double[] minima={Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY};
        for(int i=0;i<list.size();i++){
            Candidate candidate=list.get(i);
            BezierCurve first=candidate.curveA;
            BezierCurve second=candidate.curveB;
            String side=null;
            if(curve==first){
                side=candidate.sideA;
                }
            else if(curve==second){
                side=candidate.sideB;
                }
            if(side==null&&flags==null){
                continue;
                }
            // Side strings[4] maps to slot 0, and any other side maps to slot 1.
            int index=(side.equalsIgnoreCase(strings[4]))?0:1;
            double testDistance=candidate.distance;
            if(testDistance<cutoff){
                if(testDistance<minima[index]){
                    minima[index]=testDistance;
                    out[index]=i;
                    }
                }
            }
        return out;
        }
    /**
     * p1 and p2 are unit directions from a and b toward c. p3 is the normal of their plane. p4 =
     * p3×p2 and p5 = p1×p3 lie in that plane, at right angles to p2 and p1. Returns null when no
     * center is found or the radii fail the tests below.
     */
    public static Candidate buildFillet(PointD3 a,PointD3 b,PointD3 c,double danger, double idealR){//NOPMD
        //compute the center of curvature as an intersection point
        Vec3d p1=Geometry2.difference(c,a);
        String[] flags=getStrings();
        p1.normalize();
        Vec3d p2=Geometry2.difference(c,b);
        p2.normalize();
        Vec3d p3=Geometry2.cross(p1,p2);
        p3.normalize();
        Vec3d p4=Geometry2.cross(p3,p2);
        p4.normalize();
        Vec3d pd=Geometry2.cross(p3,p4);
        pd.normalize();
        Vec3d p5=Geometry2.cross(p1,p3);
        p5.normalize();
        // With danger 1.0 this gives r = 2.6, so the inner radius is 1.6 and the outer radius is
        // 3.6.
        double offsetDistance=2.0*SPAN_FACTOR*danger;
        Vec3d diff1=new Vec3d(p2.x-p1.x,p2.y-p1.y,p2.z-p1.z);
        Vec3d diff2=new Vec3d(p4.x-p5.x,p4.y-p5.y,p4.z-p5.z);
        double dot1=Geometry2.dot(diff1, diff1);
        double dot2=Geometry2.dot(diff2, diff1);
        // Projects diff2 onto diff1 and scales the result by offsetDistance. p6 and p7 are c moved
        // by this offset along p1 and p2, and they become the tangent points.
        double offset=offsetDistance*dot2/dot1;
        PointD3 p6=Geometry2.offsetPoint(c,p1,offset);
        PointD3 p7=Geometry2.offsetPoint(c,p2,offset);

        // The arc center comes from Geometry2.intersectLines on p6, p5 and p7, p4. A null result
        // means no fillet.
        PointD3 center=Geometry2.intersectLines(p6,p5,p7,p4, false);
        if(center==null){
            return null;
            }
        //inner and outer radii of the arc
        double r=offsetDistance;
        // Since r = 2.6*danger, innerR = 1.6*danger. It is positive exactly when danger is
        // positive.
        double innerR=r-danger;
        if(innerR<=0.0){
            return null;
            }
        double outerR=r+danger;
        // hypotenuse = 2*danger, and the test compares it with idealR*2.6*danger. For positive
        // danger, the fillet is rejected whenever idealR is above 2/2.6, about 0.77.
        double hypotenuse=outerR-innerR;
        if(hypotenuse<idealR*(innerR+0.5*hypotenuse)){
            return null;
            }
        double adjustedDot=Geometry2.dot(p5,p4);
        // acos gives [0, π]. When (p4×p5)·p3 is negative, the sweep becomes 2π - sweep.
        double sweep=Math.acos(adjustedDot);
        Vec3d crossPosController=Geometry2.cross(p4,p5);
        double controllerDot=Geometry2.dot(crossPosController, p3);
        if(controllerDot<0.0){
            sweep=2.0*Math.PI-sweep;
            }
        // Frame at the computed center with axes p4, pd and p3. Note that out.center stores c, not
        // this center.
        Matrix4Store frame=ArrayUtils.buildFrame(new PointD3(center), new Vec3d(p4), new Vec3d(pd), new Vec3d(p3));
        FilletArc fillet=new FilletArc(null);
        fillet.setTransform(frame);
        fillet.sweepAngle=sweep;
        fillet.minRadius=innerR;
        fillet.maxRadius=outerR;
        Candidate out=new Candidate();
        out.fillet=fillet;
        out.start=a;
        out.end=b;
        out.tangentA=p6;
        out.tangentB=p7;
        out.center=c;
        // The distance between the two chosen end points is the value used to rank candidates in
        // findFillets and nearestIndices.
        out.distance=Geometry2.distance(out.start,out.end);
        if(flags!=null){
            int count=Counter.getCount();
            count++;
            Counter.setCount(count);
            }
        return out;
        }
   /**
    * Reads each curve's center, both end points, radius (half the diameter) and sweep. The
    * compatibility test uses only the first end point of each curve.
    */
   public static Candidate filletBetween(BezierCurve a, BezierCurve b, double smallR, double bigR, double idealR){//NOPMD
        //returns null if no possible fillet
        Vec3d center1=a.getCenter(false);
        PointD3 p1=a.getEndPoint(0, false);
        PointD3 p2=a.getEndPoint(1, false);
        double r1=0.5*a.getDiameter(false);
        double sweep1=a.getSweep(false);
        Vec3d center2=b.getCenter(false);
        PointD3 p3=b.getEndPoint(0, false);
        PointD3 p4=b.getEndPoint(1, false);
        double r2=0.5*b.getDiameter(false);
        double sweep2=b.getSweep(false);
        if(ToolPathBuilder.isCompatiblePair(p1,p3,center1,center2,r1,r2, sweep1,sweep2,smallR,bigR)==false){
            return null;
            }
        // Both curves' chosen ends are measured from this intersection of each curve's first end
        // point with its center.
        PointD3 center=Geometry2.intersectLines(p1, center1, p3, center2, false);
        //use the average of the two radii
        double desiredRadius=0.5*(r1+r2);
        String side1="";
        PointD3 q1=null;
        double danger=Double.POSITIVE_INFINITY;
        // Compares squared distances. The second end wins only if it is strictly closer, so a tie
        // keeps end 0 and side strings[4].
        double test=Geometry2.squaredDistance((Tuple3d)p1, (Tuple3d)center);
        if(test<danger){
            danger=test;
            q1=p1;
            side1=strings[4];
            }
        test=Geometry2.squaredDistance((Tuple3d)p2, (Tuple3d)center);
        if(test<danger){
            danger=test;
            q1=p2;
            side1=strings[6];
            }
        // The square root of the smaller squared distance, so lengthA is the distance from the
        // chosen end of curve a to the intersection point.
        double lengthA=Math.sqrt(danger);//converting from distance squared
        PointD3 q2=null;
        String side2="";
        danger=Double.POSITIVE_INFINITY;
        test=Geometry2.squaredDistance((Tuple3d)p3, (Tuple3d)center);
        if(test<danger){
            danger=test;
            q2=p3;
            side2=strings[4];
            }
        test=Geometry2.squaredDistance((Tuple3d)p4, (Tuple3d)center);
        if(test<danger){
            danger=test;
            q2=p4;
            // On curve b the far end is tagged with strings[1], while on curve a it is tagged with
            // strings[6].
            side2=strings[1];
            }
        double lengthB=Math.sqrt(danger);//converting from distance squared
        Candidate out=buildFillet(q1,q2,center,desiredRadius, idealR);
        if(out==null){
            return null;
            }
        out.curveA=a;
        out.sideA=side1;
        out.curveB=b;
        out.sideB=side2;
        // The label is strings[2] followed by both curve names.
        out.fillet.setLabel(strings[2]+a.getName()+""+b.getName());
        out.lengthA=lengthA;
        out.lengthB=lengthB;
        return out;
        }

    }
