/*
 * Builds a small scene-graph fragment: a translucent lit sphere placed at a center point and, when
 * enabled, a flat square grid of lines in the local y = 0 plane around it. The constructor takes
 * optional overrides from a ConfigStore and prepares one Appearance with its capability bits. Each
 * build call refreshes that appearance through applyAppearance, then nests the sphere and grid
 * under a TransformGroup inside a tagged BranchGroup. The lookup keys and the marker string come
 * from the static initializer, and removeMarkedChild drops the first child of a TransformGroup
 * whose user data equals that marker.
 */
package unnamed;

import app.math.Color3f2;
import app.math.PointF3;
import app.math.Vec3d;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.geometry.Primitive;
import org.jogamp.java3d.utils.geometry.Sphere;

public class GridOverlay
{
    /**
     * build translates by this point, and getCenter returns this object itself rather than a copy,
     * so it must be set before build is called.
     */
    private PointF3 center = new PointF3();
    public PointF3 getCenter() { return center; }

    private Color3f2 highlightColor = new Color3f2(1f, 0.9529412f, 0.60784316f);
    private double transparency = 0.4f;
    private double radius = 0.25f;
    private double shininess = 64f;
    /**
     * Number of grid lines on each side of the center per axis; with spacing 1 the grid spans -50
     * to 50.
     */
    private int divisions = 50;
    private double gridSpacing = 1f;
    private Color3f2 gridColor = new Color3f2(0.39215687f, 0.39215687f, 0.39215687f);
    private double lineWidth = 1f;
    /**
     * Only decides whether build adds the grid; the sphere is built either way.
     */
    private boolean enabled = true;

    public boolean getEnabled() { return enabled; }
    public void setEnabled( boolean value ) { enabled = value; }

    /**
     * Single appearance shared by the sphere of every build; applyAppearance edits it in place.
     */
    private Appearance appearance = new Appearance();

    private ConfigStore settings = null;

    public GridOverlay( ConfigStore inputSettings )
    {
        settings = inputSettings;
        // An override is applied only when a store is given and reports the key; values are cast,
        // so a stored value of another type throws ClassCastException and a null numeric value
        // fails on unboxing.
        if ( settings != null )
        {
            if ( settings.contains( keys[12] ) )
                highlightColor = ( Color3f2 ) settings.get( keys[2] );

            if ( settings.contains( keys[9] ) )
                transparency = ( Double ) settings.get( keys[16] );

            if ( settings.contains( keys[8] ) )
                radius = ( Double ) settings.get( keys[1] );

            if ( settings.contains( keys[5] ) )
                shininess = ( Double ) settings.get( keys[3] );

            if ( settings.contains( keys[17] ) )
                divisions = ( Integer ) settings.get( keys[13] );

            if ( settings.contains( keys[11] ) )
                gridSpacing = ( Double ) settings.get( keys[15] );

            if ( settings.contains( keys[10] ) )
                gridColor = ( Color3f2 ) settings.get( keys[0] );

            if ( settings.contains( keys[7] ) )
                lineWidth = ( Double ) settings.get( keys[4] );
        }

        // Capability bits are set here, before the appearance can be attached to a live scene,
        // because Java 3D rejects capability changes on live objects.
        appearance = new Appearance();
        appearance.setCapability( 0 );
        appearance.setCapability( 1 );
        appearance.setCapability( 14 );
        appearance.setCapability( 15 );
        appearance.setCapability( 8 );
        appearance.setCapability( 9 );
        appearance.setCapability( 16 );
        appearance.setCapability( 17 );
        appearance.setCapability( 18 );
        appearance.setCapability( 19 );
        appearance.setCapability( 12 );
        appearance.setCapability( 13 );
        appearance.setCapability( 10 );
        appearance.setCapability( 11 );
        appearance.setCapability( 6 );
        appearance.setCapability( 7 );
        appearance.setCapability( 2 );
        appearance.setCapability( 3 );
    }

    public void applyAppearance()
    {
        // Existing material and transparency objects are reused, so repeated calls update the same
        // appearance rather than replacing its parts.
        Material material = appearance.getMaterial();

        if ( material == null )
        {
            material = new Material();
            appearance.setMaterial( material );
        }

        material.setAmbientColor( highlightColor );
        // Emissive is black, so the sphere shows color only where lights reach it, using the
        // highlight color for ambient, diffuse and specular.
        material.setEmissiveColor( 0f, 0f, 0f );
        material.setDiffuseColor( highlightColor );
        material.setSpecularColor( highlightColor );
        material.setShininess( ( float ) shininess );

        TransparencyAttributes transparencyAttributes = appearance.getTransparencyAttributes();

        if ( transparencyAttributes == null )
        {
            transparencyAttributes = new TransparencyAttributes();
            appearance.setTransparencyAttributes( transparencyAttributes );
        }

        int mode = 2;
        transparencyAttributes.setTransparencyMode( mode );
        transparencyAttributes.setTransparency( ( float ) transparency );
    }

    public BranchGroup build()
    {
        // Every call creates fresh nodes, sphere and grid geometry, and only the appearance is
        // shared between results.
        BranchGroup group = new BranchGroup();
        group.setPickable( false );
        group.setCapability( 17 );
        // Tags the group with a lookup key so it can be recognised later by its user data.
        group.setUserData( keys[6] );

        Transform3D transform = new Transform3D();
        transform.setTranslation( new Vec3d( center ) );

        TransformGroup transformGroup = new TransformGroup( transform );
        transformGroup.setCapability( 17 );
        transformGroup.setCapability( 18 );

        // Runs on each build so current color, shininess and transparency values reach the shared
        // appearance.
        applyAppearance();

        Sphere sphere = new Sphere( ( float ) radius, Primitive.GENERATE_NORMALS, 100, appearance );
        transformGroup.addChild( sphere );

        if ( getEnabled() )
        {
            // Two vertices per line, 2·divisions+1 lines per axis, two axes; for 50 divisions this
            // is 101·2·2 = 404 vertices.
            int vertexCount = ( 2 * divisions + 1 ) * 2 * 2;
            LineArray grid = new LineArray( vertexCount, LineArray.COORDINATES | LineArray.COLOR_3 );

            // The grid gets its own appearance holding only line attributes, since its color comes
            // from per-vertex COLOR_3 data; the width passed here is replaced on the next line.
            LineAttributes lineAttributes = new LineAttributes( 1f, LineAttributes.PATTERN_SOLID, true );
            lineAttributes.setLineWidth( ( float ) lineWidth );

            Appearance solidAppearance = new Appearance();
            solidAppearance.setLineAttributes( lineAttributes );

            // The first loop draws lines parallel to x, stepping z from -spacing·divisions upward;
            // after 101 steps of 1 it has drawn the line at z = 50.
            float z = -( float ) gridSpacing * divisions;

            for ( int i = 0; i < 2 * divisions + 1; i++ )
            {
                grid.setCoordinate( i * 2, new PointF3( ( float ) -gridSpacing * divisions, 0f, z ) );
                grid.setCoordinate( i * 2 + 1, new PointF3( ( float ) gridSpacing * divisions, 0f, z ) );
                grid.setColor( i * 2, gridColor );
                grid.setColor( i * 2 + 1, gridColor );
                z += gridSpacing;
            }

            // The second loop draws lines parallel to z; its index starts at 2·divisions+1, so it
            // fills vertices 202 to 403 after the 202 written by the first loop.
            float x = -( float ) gridSpacing * divisions;

            for ( int i = 2 * divisions + 1; i < 2 * ( 2 * divisions + 1 ); i++ )
            {
                grid.setCoordinate( i * 2, new PointF3( x, 0f, ( float ) -gridSpacing * divisions ) );
                grid.setCoordinate( i * 2 + 1, new PointF3( x, 0f, ( float ) gridSpacing * divisions ) );
                grid.setColor( i * 2, gridColor );
                grid.setColor( i * 2 + 1, gridColor );
                x += gridSpacing;
            }

            // The grid sits under the same TransformGroup as the sphere, so it moves with the
            // center.
            transformGroup.addChild( new Shape3D( grid, solidAppearance ) );
        }

        group.addChild( transformGroup );

        return group;
    }

    /**
     * String that removeMarkedChild looks for in user data, taken from the decoded keys in the
     * static block.
     */
    public static final String marker;

    // Decodes the packed lookup keys: length-prefixed parts, each XOR-masked.
    static
    {
        final String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0015';
        int salt = 126;
        boolean secondPart = false;
        int pos = -1;
        // Prefilling with empty strings keeps every slot non-null even when fewer than 18 parts
        // are decoded.
        java.util.Arrays.fill(decoded, "");
        // Decoding runs only when the first packed string has content; otherwise every key stays
        // at its prefilled value.
        if (packed.length() > 0)
        while ( true )
        {
            pos++;
            // pos starts at -1 and is incremented first, so each part begins just after its length
            // character; the very first part uses the preset length instead.
            char[] chars = packed.substring( pos, pos + partLength ).toCharArray();
            for ( int j = 0; j < chars.length; j++ )
            {
                int mask;
                switch ( j % 7 )
                {
                    case 0: mask = 56; break;
                    case 1: mask = 61; break;
                    case 2: mask = 55; break;
                    case 3: mask = 107; break;
                    case 4: mask = 35; break;
                    case 5: mask = 117; break;
                    default: mask = 80; break;
                }
                // Each character is XOR-ed with the salt combined with one of seven masks, cycling
                // by position within the part.
                chars[j] = ( char ) ( chars[j] ^ ( salt ^ mask ) );
            }
            decoded[ count++ ] = new String( chars ).intern();

            pos += partLength;
            if ( pos < packedLength )
            {
                // The character right after a part gives the next part's length.
                partLength = packed.charAt( pos );
                continue;
            }
            if ( secondPart ) break;

            // After the first packed string is used up, decoding moves to the second with its own
            // starting length and salt, and stops once that one ends too.
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\u001e';
            salt = 110;
            pos = -1;
        }
        keys = decoded;
        marker = GridOverlay.keys[14];
    }

    private static final String[] keys;

    /**
     * Scans children in order and removes only the first whose user data is a String equal to
     * marker; the break stops the scan right after removal, before indices shift.
     */
    public void removeMarkedChild( TransformGroup root )
    {
        for ( int i = 0; i < root.numChildren(); ++i )
        {
            Node child = root.getChild( i );
            Object data = child.getUserData();

            if ( data != null && data instanceof String && ( ( String ) data ).equals( marker ) )
            {
                root.removeChild( i );
                break;
            }
        }
    }
}
