package unnamed;

import app.math.PointD3;

import java.util.List;

/**
 * Picks two points one after the other; its input is the vector from the first to the second
 * (a direction drawn in the scene).
 */
public class TwoPointTool extends Tool
{
    @Override
    protected List< ClassSetBinding > createSteps()
    {
        // The order of the steps matters: step 0 is the start and step 1 the end, and the vector
        // runs from start to end.
        return CollectionUtils.toList( new ClassSetBinding[] {
            new ClassSetBinding( PickNode.class, new LocalizedText( "tool.two_point.start" ), "start" ),
            new ClassSetBinding( PickNode.class, new LocalizedText( "tool.two_point.end" ), "end" ) } );
    }

    @Override
    public LocalizedText getLabel()
    {
        return new LocalizedText( "tool.two_point" );
    }

    @Override
    public String getDescription()
    {
        return getLabel().toString();
    }

    /** A click in the scene picks the point of the current step. */
    @Override
    protected boolean onClick( PickNode event )
    {
        // A pick without a shape is ignored, and && keeps addElement from running for it.
        return event.getShape() != null && addElement( event );
    }

    /** The point picked at the given step, null if none yet. */
    public PointD3 getPoint( int step )
    {
        // A step not reached yet gives null.
        return step < results.size() ? ( (PickNode)results.get( step ) ).getShape() : null;
    }

    @Override
    public Object computeInput()
    {
        // The vector runs from point 0 to point 1, so swapping the picks reverses it.
        return Geometry2.vectorBetween( getPoint( 0 ), getPoint( 1 ) );
    }
}
