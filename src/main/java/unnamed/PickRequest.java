/*
 * Holds the outcome of one pick as optional element indices in two spaces, scene and overlay, plus
 * an arbitrary detail object and the canvas the pick came from. Every index uses -1 for "not
 * picked", so clear puts a request back to empty and copyFrom moves one request's state into
 * another. toResult collapses the stored state into a single PickResult2 by a fixed priority,
 * while matches asks the reverse question: whether a given PickResult2 names one of the stored
 * elements.
 */
package unnamed;

import org.jogamp.java3d.Canvas3D;

public class PickRequest
{
    // The detail can be any object
    private Object detail = null;

    /**
     * Each index stays -1 until its setter is called, and every check in this class compares
     * against -1, so a real index of -1 cannot be recorded.
     */
    private int sceneVertex = -1;
    private int sceneEdge = -1;
    private int sceneFace = -1;

    /**
     * Overlay counterparts of the scene indices; toResult prefers most of them over any scene
     * element.
     */
    private int overlayVertex = -1;
    private int overlayEdge = -1;
    private int overlayFace = -1;

    /**
     * Kept only by reference and not read by hasAny, toResult or matches, so a request holding
     * just a canvas still counts as empty.
     */
    private Canvas3D canvas = null;

    public Object getDetail()
    {
        return detail;
    }

    public int getSceneVertex()
    {
        return sceneVertex;
    }

    public int getSceneEdge()
    {
        return sceneEdge;
    }

    public int getSceneFace()
    {
        return sceneFace;
    }

    public int getOverlayVertex()
    {
        return overlayVertex;
    }

    public Canvas3D getCanvas()
    {
        return canvas;
    }

    public void setCanvas(Canvas3D canvas)
    {
        this.canvas = canvas;
    }

    public void setDetail(Object detail)
    {
        this.detail = detail;
    }

    public void setSceneVertex(int sceneVertex)
    {
        this.sceneVertex = sceneVertex;
    }

    public void setSceneEdge(int sceneEdge)
    {
        this.sceneEdge = sceneEdge;
    }

    public void setSceneFace(int sceneFace)
    {
        this.sceneFace = sceneFace;
    }

    public void setOverlayVertex(int overlayVertex)
    {
        this.overlayVertex = overlayVertex;
    }

    /**
     * Returns the first set element in this order: overlay vertex below 1000, overlay edge,
     * overlay face, scene vertex, scene edge, scene face, detail, overlay vertex of 1000 or more,
     * else null. Since every set field is covered, the result is null exactly when hasAny is
     * false.
     */
    public PickResult2 toResult()
    {
        // The 1000 split makes large overlay vertex indices lose to every other pick. Example:
        // overlayVertex 1200 with sceneFace 3 gives a scene FACE result with index 3, while
        // overlayVertex 5 with sceneFace 3 gives an overlay VERTEX result with index 5.
        if (overlayVertex != -1 && overlayVertex < 1000)
            return new PickResult2(ElementKind.VERTEX, Integer.valueOf(overlayVertex), PickSpace.OVERLAY);
        else if (overlayEdge != -1)
            return new PickResult2(ElementKind.EDGE, Integer.valueOf(overlayEdge), PickSpace.OVERLAY);
        else if (overlayFace != -1)
            return new PickResult2(ElementKind.FACE, Integer.valueOf(overlayFace), PickSpace.OVERLAY);
        else if (sceneVertex != -1)
            return new PickResult2(ElementKind.VERTEX, Integer.valueOf(sceneVertex), PickSpace.SCENE);
        else if (sceneEdge != -1)
            return new PickResult2(ElementKind.EDGE, Integer.valueOf(sceneEdge), PickSpace.SCENE);
        else if (sceneFace != -1)
            return new PickResult2(ElementKind.FACE, Integer.valueOf(sceneFace), PickSpace.SCENE);
        else if (detail != null)
            return new PickResult2(ElementKind.DETAIL, detail, PickSpace.SCENE);
        else if (overlayVertex != -1 && overlayVertex >= 1000)
            return new PickResult2(ElementKind.VERTEX, Integer.valueOf(overlayVertex), PickSpace.OVERLAY);
        else
            return null;
    }

    /**
     * Resets canvas and detail too, so a reused request behaves like a newly constructed one.
     */
    public void clear()
    {
        sceneVertex = -1;
        sceneEdge = -1;
        sceneFace = -1;
        overlayVertex = -1;
        overlayEdge = -1;
        overlayFace = -1;
        canvas = null;

        detail = null;
    }

    /**
     * A shallow copy: canvas and detail end up shared between both requests rather than
     * duplicated.
     */
    public void copyFrom(PickRequest other)
    {
        sceneVertex = other.sceneVertex;
        sceneEdge = other.sceneEdge;
        sceneFace = other.sceneFace;
        overlayVertex = other.overlayVertex;
        overlayEdge = other.overlayEdge;
        overlayFace = other.overlayFace;
        canvas = other.canvas;
        detail = other.detail;
    }

    /**
     * Tests the same fields that toResult does; the canvas is ignored.
     */
    public boolean hasAny()
    {
        if (overlayVertex != -1)
            return true;
        if (overlayEdge != -1)
            return true;
        if (overlayFace != -1)
            return true;

        if (sceneVertex != -1)
            return true;
        if (sceneEdge != -1)
            return true;
        if (sceneFace != -1)
            return true;

        if (detail != null)
            return true;

        return false;
    }

    /**
     * Detail counts as a scene pick, matching toResult, which reports a detail in SCENE space.
     */
    public boolean hasScene()
    {
        if (sceneVertex != -1)
            return true;
        if (sceneEdge != -1)
            return true;
        if (sceneFace != -1)
            return true;

        if (detail != null)
            return true;

        return false;
    }

    public boolean hasOverlay()
    {
        if (overlayVertex != -1)
            return true;

        if (overlayEdge != -1)
            return true;

        if (overlayFace != -1)
            return true;

        return false;
    }

    /**
     * True only when the field chosen by result.kind and result.space holds result.index, or for a
     * scene detail, the same object as result.value.
     */
    public boolean matches(PickResult2 result)
    {
        if (result == null)
            return false;

        // Without this guard an unset field, which is also -1, would match a result carrying index
        // -1.
        if (result.index == -1)
            return false;

        // The loops find the enum constants equal to the result's kind and space; a kind with no
        // case below, such as NONE, falls through to the false return.
        for (ElementKind kind : ElementKind.values())
        {
            if (kind == result.kind)
            {
                for (PickSpace space : PickSpace.values())
                {
                    if (space == result.space)
                    {
                        switch (kind)
                        {
                            case VERTEX:
                                switch (space)
                                {
                                    case SCENE:
                                        if (sceneVertex == result.index)
                                            return true;
                                        break;
                                    case OVERLAY:
                                        if (overlayVertex == result.index)
                                            return true;
                                        break;
                                }
                                break;
                            case EDGE:
                                switch (space)
                                {
                                    case SCENE:
                                        if (sceneEdge == result.index)
                                            return true;
                                        break;
                                    case OVERLAY:
                                        if (overlayEdge == result.index)
                                            return true;
                                        break;
                                }
                                break;
                            case FACE:
                                switch (space)
                                {
                                    case SCENE:
                                        if (sceneFace == result.index)
                                            return true;
                                        break;
                                    case OVERLAY:
                                        if (overlayFace == result.index)
                                            return true;
                                        break;
                                }
                                break;
                            case DETAIL:
                                switch(space)
                                {
                                    case SCENE:
                                        // Compared by reference, so an equal but distinct object
                                        // does not match.
                                        if (detail == result.value)
                                            return true;
                                        break;
                                    // Details are stored only for the scene, so an overlay detail
                                    // never matches.
                                    case OVERLAY:
                                        break;
                                }
                                break;
                        }
                        return false;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Lists each set field with its prefix in a fixed order, scene indices, then overlay indices,
     * then the detail; an empty request gets one fixed text instead.
     */
    @Override public String toString()
    {
        if (!hasAny())
            return labels[7];

        String str = "";

        if (sceneVertex != -1)
            str += labels[0] + sceneVertex;

        if (sceneEdge != -1)
            str += labels[1] + sceneEdge;

        if (sceneFace != -1)
            str += labels[6] + sceneFace;

        if (overlayVertex != -1)
            str += labels[4] + overlayVertex;

        if (overlayEdge != -1)
            str += labels[2] + overlayEdge;

        if (overlayFace != -1)
            str += labels[3] + overlayFace;

        if (detail != null)
            str += labels[5] + detail.toString();

        return str;
    }

    /**
     * Indices 0 to 6 are the field prefixes used by toString, and index 7 is the text for an empty
     * request.
     */
    private static final String[] labels;
    // decodes the label strings from two encoded blocks, each with its own seed
    static
    {
        String[] out = new String[8];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int nextEndIndex = '\b';
        int mask = -1;
        int seed = 8;
        int mode = -1;
        java.util.Arrays.fill(out, "");
        if (encoded.length() > 0)
        while (true)
        {
            mask++;
            char[] buf = encoded.substring(mask, mask + nextEndIndex).toCharArray();
            int start = 0;
            do
            {
                buf[start] = ((char)(buf[start] ^ (seed ^ (start % 7 == 0 ? 77 : start % 7 == 1 ? 4 : start % 7 == 2 ? 51 : start % 7 == 3 ? 80 : start % 7 == 4 ? 96 : start % 7 == 5 ? 4 : 33))));
                start++;
            }
            while (start < buf.length);

            out[index++] = new String(buf).intern();
            if ((mask += nextEndIndex) < encodedLength)
            {
                nextEndIndex = (int)encoded.charAt(mask);
                continue;
            }
            if (mode == 0)
                break;

            encoded = "";
            encodedLength = encoded.length();
            mask = -1;
            nextEndIndex = '\b';
            seed = 31;
            mode = 0;
        }
        labels = out;
    }
}
