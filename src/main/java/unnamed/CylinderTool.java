/*
 * Builds a cylinder body where the axis of a picked Bezier curve crosses a picked plane, as a
 * two-step Tool. Step 0 takes a BezierCurve and step 1 takes a Plane. accepts adds a validity
 * check on the plane, on top of the base class-match check. Once both picks are stored in results,
 * the base class's background task calls computeInput. computeInput hands both picks to the static
 * buildBody for the geometry, then copies the curve's top and bottom radii onto the body.
 */
package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

import java.util.List;

import javax.swing.JToolBar;

public class CylinderTool extends Tool
{
    /**
     * Text table filled once by the static initializer; slots 0 to 9 feed step texts, tool label,
     * description, log messages and the body label.
     */
    private static final String[] messages;

    public CylinderTool( List< MenuEntry > entries, int menuKey )
    {
        super( entries, menuKey );
    }

    public CylinderTool( JToolBar toolBar, int menuKey )
    {
        super( toolBar, menuKey );
    }

    public CylinderTool( int menuKey, List< ButtonFactory > buttons )
    {
        super( menuKey, buttons );
    }

    @Override
    public List< ClassSetBinding > createSteps()
    {
        // The order of these bindings fixes the step indices: 0 is the curve and 1 the plane.
        // computeInput and accepts cast results and picks by those indices, so reordering them
        // means changing those casts too.
        return CollectionUtils.toList( new ClassSetBinding[] { new ClassSetBinding( BezierCurve.class, new LocalizedText( messages[ 4 ] ), messages[ 5 ] ), new ClassSetBinding( Plane.class, new LocalizedText( messages[ 8 ] ), messages[ 6 ] ) } );
    }

    @Override
    public LocalizedText getLabel()
    {
        return new LocalizedText( messages[ 9 ] );
    }

    @Override
    public String getDescription()
    {
        return messages[ 7 ];
    }

    @Override
    public boolean accepts( Object object )
    {
        if( !super.accepts( object ) )
        {
            return false;
        }

        // At step 1, super.accepts has already matched the object against the Plane binding, so
        // the cast holds; an invalid plane is refused before it ever reaches results.
        if( index == 1 && !( (Plane)object ).isValid() )
        {
            Log.LOGGER.error( messages[ 2 ] );
            return false;
        }

        return true;
    }

    @Override
    public Object computeInput()
    {
        // Runs only after both steps are filled, so results holds exactly the curve at 0 and the
        // plane at 1.
        BezierCurve curve = (BezierCurve)results.get( 0 );
        CylinderBody cylinder = buildBody( curve, (Plane)results.get( 1 ) );

        if( cylinder == null )
        {
            // An empty array is returned instead of null, so a failed build still reaches the
            // validator and applyResult as a non-null value.
            return new CylinderBody[ 0 ];
        }

        // buildBody sets one radius from the diameter; these per-end radii are applied only on
        // this path, not for other callers of buildBody.
        cylinder.setRadii( curve.getTopRadius(), curve.getBottomRadius() );
        return cylinder;
    }

    /**
     * Returns null when the plane is invalid, or when the curve's axis meets the plane outside the
     * span from its start point to its length; both arguments must be non-null.
     */
    public static CylinderBody buildBody( BezierCurve curve, Plane plane )
    {
        if( !plane.isValid() )
        {
            Log.LOGGER.error( messages[ 3 ] );
            return null;
        }

        Settings settings = curve.getContext();
        // The plane's origin and normal are converted from the plane's own settings into the
        // curve's, so all the geometry below runs in one frame.
        PointD3 origin = SettingsConverter.convert( new PointD3( plane.getOrigin() ), plane.getContext(), settings );
        Vec3d normal = SettingsConverter.convert( plane.getNormal(), plane.getContext(), settings );
        Vec3d axis = curve.getDirection( false );

        PointD3 start = curve.getEndPoint( 0, false );
        double length = curve.getLength( false );
        PointD3 intersect = new PointD3();

        // Place the intersection at the place on the axis of where it hits the plane
        double hitDistance = Geometry2.planeHitDistance( origin.x, origin.y, origin.z, normal.x, normal.y, normal.z, start.x, start.y, start.z, axis.x, axis.y, axis.z, intersect );

        // A negative distance puts the plane behind the start point. A distance over the curve
        // length lies past its end; for example, with length 10, a hit at 12 yields null.
        if( hitDistance < 0.0 || hitDistance > length )
        {
            return null;
        }

        // The dot product is clamped into [-1, 1] so that rounding cannot push acos out of its
        // domain and produce NaN.
        double angle = Math.acos( Math.max( -1.0, Math.min( 1.0, Geometry2.dot( normal, axis ) ) ) );
        double radius = curve.getDiameter( false ) / 2.0f;
        // The length is reused as the cylinder length, radius / cos(angle). For example, radius 2
        // at 60 degrees gives 2 / 0.5 = 4; at 0 degrees it equals the radius, and it grows without
        // bound as the axis tilts toward the plane.
        length = radius / Math.cos( angle );

        CylinderBody cylinder = new CylinderBody( AppContext3.current(), curve.getContext() );
        cylinder.setPosition( intersect, settings, false );
        cylinder.setLength( length, false );
        cylinder.setRadius( radius, false );

        // normal × axis is perpendicular to both; crossing the normal with it again gives a unit
        // vector lying in the plane, in the direction the axis leans.
        Vec3d ortho = Geometry2.cross( normal, axis );
        ortho.normalize();
        ortho = Geometry2.cross( normal, ortho );
        ortho.normalize();

        // The body is oriented by the in-plane vector and the plane normal, so it stands along the
        // normal rather than along the curve.
        cylinder.setOrientation( ortho.x, ortho.y, ortho.z, normal.x, normal.y, normal.z );
        cylinder.setLabel( new StringBuilder( messages[ 0 ] ).append( curve.getName() ).append( messages[ 1 ] ).append( plane.getName() ).toString(), false );
        // finish is called only after position, length, radius, orientation and label are all set.
        cylinder.finish();
        return cylinder;
    }

    // Decodes the message table
    static
    {
        // Fills the text table from packed sources. Each chunk's characters are XORed with key ^
        // mask, where the mask cycles by character position mod 7. The character just after a
        // chunk gives the next chunk's length. A second source with its own key and first length
        // is read after the first, then the loop stops.
        String[] decoded = new String[ 10 ];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 13;
        int position = -1;
        int key = 58;
        boolean lastBlock = false;

        // Every slot is set first, so no entry is null even if fewer than ten chunks are read.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while( true )
        {
            position++;
            // position starts at -1, so the increment lands on 0 for the first chunk and
            // afterwards steps past the length character.
            char[] chars = packed.substring( position, position + chunkLength ).toCharArray();
            int charIndex = 0;

            do
            {
                int mask;

                switch( charIndex % 7 )
                {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 109;
                        break;
                }

                // XOR is its own inverse, so applying the same key ^ mask sequence restores each
                // character.
                chars[ charIndex ] = (char)( chars[ charIndex ] ^ ( key ^ mask ) );
                charIndex++;
            }
            while( charIndex < chars.length );

            decoded[ count++ ] = new String( chars ).intern();
            position += chunkLength;

            if( position < packedLength )
            {
                chunkLength = packed.charAt( position );
                continue;
            }

            if( lastBlock )
            {
                break;
            }

            // Switching to the second source; lastBlock makes the next exhaustion end the loop.
            packed = "";
            packedLength = "".length();
            chunkLength = 26;
            position = -1;
            key = 104;
            lastBlock = true;
        }

        messages = decoded;
    }
}
