package unnamed;

import app.math.Vec3f;

import java.util.List;

/** Picks a plane; its input is the plane's normal, as a direction to take over. */
public class VectorTool extends Tool
{
    @Override
    protected List< ClassSetBinding > createSteps()
    {
        // A single step that takes one plane.
        return CollectionUtils.toList( new ClassSetBinding[] {
            new ClassSetBinding( Plane.class, new LocalizedText( "tool.vector.plane" ), "plane" ) } );
    }

    @Override
    public LocalizedText getLabel()
    {
        return new LocalizedText( "tool.vector" );
    }

    @Override
    public String getDescription()
    {
        return getLabel().toString();
    }

    /** Only a plane with a normal can give a direction. */
    @Override
    public boolean accepts( Object object )
    {
        // && stops before the cast when super rejects the object.
        return super.accepts( object ) && ( (Plane)object ).isValid();
    }

    @Override
    public Object computeInput()
    {
        // The only result is the plane picked in the single step.
        return new Vec3f( ( (Plane)results.get( 0 ) ).getNormal() );
    }
}
