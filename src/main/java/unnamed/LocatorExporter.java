/*
 * Converts a locator source into exported output and reports the outcome as an int status. migrate
 * classifies the source with two independent checks, works out a target and optional backup
 * directory, then calls runLocator, which takes one of two paths. For an isLocatorV1 source it
 * loads an Archive, points image layers at files in the backup directory (exportAll), and writes
 * any sized formats still missing (exportItems). For an isLocatorV2 source it exports through a
 * legacy Archive and stores the result in the locator field, which isTargetNested then reads. The
 * source, target and locator fields are written by migrate and runLocator, so the other instance
 * methods rely on migrate having run first.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import app.image.Bitmap;
import app.image.ImageSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public class LocatorExporter
{
    /**
     * Set by migrate; source stays fixed, while target may be replaced several times while the
     * output location is resolved.
     */
    private File source;
    private File target;
    /**
     * Assigned only in the isLocatorV2 branch of runLocator; isTargetNested dereferences it and is
     * only reached on that branch.
     */
    private Archive locator;

    /**
     * Starts as NullReporter.INSTANCE and is never reassigned here, so exportItems can call warn
     * and error on it without a null check.
     */
    @NotNull
    private ParserContext reporter = NullReporter.INSTANCE;

    /**
     * Status codes returned by migrate: zero for success and a distinct negative value for each
     * kind of failure.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_FAILED = -1;
    private static final int STATUS_NOT_ALLOWED = -2;
    private static final int STATUS_MISSING = -3;
    private static final int STATUS_INVALID_PATH = -4;

    /**
     * Eight message texts used for logs and exceptions, looked up by index 0 to 7.
     */
    private static final String[] strings;

    /**
     * Fills the strings table: all eight slots start as empty strings, and only a non-empty data
     * string makes the loop rewrite them chunk by chunk. After the first data block it switches to
     * a second block with its own key and chunk length, and it stops when that block is used up.
     */
    static
    {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 12;
        int pos = -1;
        int key = 118;
        boolean secondBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // each char is XORed with the block key and a mask cycling over 7 values
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                // The per-character XOR value combines the block key with the cycling mask.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            // Moves pos to the character after the chunk; if that is still inside the data, it
            // holds the next chunk length, and the pos++ at the top of the loop steps past it.
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Both blocks have been consumed, so decoding ends.
            if (secondBlock)
            {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 7;
            pos = -1;
            key = 126;
            secondBlock = true;
        }

        strings = decoded;
        // label is a blank final declared at the end of the class and must be assigned exactly
        // once, here.
        label = strings[2];
    }

    /**
     * Command-line entry point: needs two arguments, the first non-blank, and it discards the
     * status that migrate returns.
     */
    @Deprecated
    public static void main(String... args)
    {
        if (args.length < 2)
        {
            throw new IllegalArgumentException(strings[4]);
        }

        if (CollectionUtils.isBlank(args[0]))
        {
            throw new IllegalArgumentException(strings[3]);
        }

        LocatorExporter instance = new LocatorExporter();
        File src = new File(args[0]);
        File target = args[1] == null ? null : new File(args[1]);

        instance.migrate(src, target);
    }

    /**
     * Returns STATUS_MISSING when neither format check accepts the source, STATUS_INVALID_PATH
     * when the backup directory cannot be made, STATUS_FAILED when the export does not succeed,
     * and STATUS_NOT_ALLOWED when a V2 export lands outside the main locator path.
     */
    public int migrate(File src, File target)
    {
        // computeCode gives 47 when the shared TileQuadFactory flag is 0 and 0 otherwise; a
        // non-zero guard makes the resolution steps below leave the labelled block early.
        int guard = TileQuadFactory.computeCode();
        this.source = src;
        this.target = target;

        // Both checks can be true at once; runLocator then takes the V2 path.
        boolean isLocatorV2 = Item2.FORMAT.accepts(source);
        boolean isLocatorV1 = Archive.isArchive(source);

        if (!isLocatorV2 && !isLocatorV1)
        {
            Log.LOGGER.error(new StringBuilder(strings[1]).append(src).toString());

            return STATUS_MISSING;
        }

        Path backupDir = null;

        // Any break leaves the rest of the resolution, so backupDir may stay null and the
        // directory check below is then skipped.
        resolveTarget:
        {
            if (CollectionUtils.isInvalidFile(this.target)) // При необходимости самостоятельно определить выходной каталог и бэкап-папку
            {
                if (!isLocatorV2)
                {
                    // For a V1 directory the target becomes a file inside it, named after the
                    // directory plus the V2 extension.
                    if (source.isDirectory())
                    {
                        this.target = this.source.toPath().resolve(this.source.getName() + Item2.FORMAT.getExtension()).toFile();
                        if (guard != 0)
                        {
                            break resolveTarget;
                        }
                    }

                    // target is set to source for a moment so that resolveBackupPath works from
                    // the source; for source /a/b/c, up2 gives /a and the backup goes under /a.
                    this.target = this.source;
                    backupDir = resolveBackupPath(true);
                    this.target = backupDir.toFile();
                    break resolveTarget;
                }

                // For a V2 source with no usable target, output goes to the source's parent
                // directory.
                this.target = this.source.toPath().getParent().toFile();
                if (guard != 0)
                {
                    break resolveTarget;
                }
            }

            if (isLocatorV2)
            {
                FileUtil.prepare(this.source, true);
                if (guard != 0)
                {
                    break resolveTarget;
                }
            }

            if (isLocatorV1)
            {
                // A target that AppResources.DEFAULT does not accept gets a backup directory
                // beside it; an accepted target is used as the backup directory itself.
                if (!AppResources.DEFAULT.accepts(this.target))
                {
                    backupDir = resolveBackupPath(false);
                }
                else
                {
                    backupDir = this.target.toPath();
                }
            }
        }

        // A null backupDir skips this check.
        if (backupDir != null && !FileUtil.ensureDirectory(backupDir, false))
        {
            return STATUS_INVALID_PATH;
        }

        Log.LOGGER.debug(new StringBuilder(strings[0]).append(source).append(strings[7]).append(this.target).toString());

        NodeResult migrateResult = runLocator(isLocatorV2);

        if (migrateResult != NodeResult.SUCCESS)
        {
            return STATUS_FAILED;
        }

        // A V2 export that succeeds still fails with STATUS_NOT_ALLOWED unless the target's
        // grandparent lies within the main locator path.
        if (isLocatorV2 && !this.isTargetNested())
        {
             return STATUS_NOT_ALLOWED;
        }

        return STATUS_OK;
    }

    /**
     * Takes the target's parent, or its grandparent when up2 is set, and resolves strings[6]
     * against it; the target must therefore have that many ancestors.
     */
    public Path resolveBackupPath(boolean up2)
    {
        Path path = this.target.toPath().getParent();
        if (up2)
        {
            path = path.getParent();
        }

        return path.resolve(strings[6]);
    }

    protected boolean isTargetNested()
    {
        // Looks only at direct children of the model root; a locator without a path counts as not
        // nested.
        Locator mainLocator = HierarchyNode.find(this.locator.getModel().getRoot(), SearchMode.CHILD_DIRECT);
        if (mainLocator != null && mainLocator.getPath() != null)
        {
            Path parentDir = this.target.toPath().getParent().getParent();

            return Archive.isWithin(mainLocator.getPath(), parentDir);
        }

        return false;
    }

    private NodeResult runLocator(boolean isLocatorV2)
    {
        if (!isLocatorV2)
        {
            // Recomputed from the current target's parent, which differs from migrate's backupDir
            // when the target was accepted by AppResources.DEFAULT.
            Path backupDir = resolveBackupPath(false);

            Archive locator1 = new Archive(this.source.toPath(), null, null, false, NodeInfo.LOCATOR_V1);
            if (!locator1.load())
            {
                return NodeResult.FAIL;
            }

            HierarchyNode locRoot = locator1.getHierarchy();

            // Uses the first LOCATOR node found in depth-first order.
            Locator locator = (Locator)locRoot.findFirst(NodeType.LOCATOR, SearchMode.DFS);

            // A locator path that is missing or no longer exists on disk is pointed at the source.
            if (locator.getPath() == null || !java.nio.file.Files.exists(locator.getPath()))
            {
                Path p = this.source.toPath();
                locator.getPathHolder().set(p);
            }

            Log.LOGGER.debug(locRoot.dump());

            return exportAll(backupDir, locator1, locRoot);
        }
        else
        {
            // The legacy archive gets the target as its first path and the source as its second,
            // and the wrapped archive is kept in the locator field for isTargetNested.
            Archive legacyArchive = new Archive(target.toPath(), this.source.toPath(), null, true, NodeInfo.LOCATOR_LEGACY);
            this.locator = Archive.withRoot(legacyArchive, this.target.toPath());

            if (this.locator.export((List) null))
            {
                return NodeResult.SUCCESS;
            }
            else
            {
                return NodeResult.FAIL;
            }
        }
    }

    /**
     * Walks every node and repoints each non-empty RawImageLayer's file into backupDir. It removes
     * that layer's tile format from the pending list so exportItems only writes the formats that
     * have no layer. A single-page root starts with an empty list, so nothing extra is written for
     * it.
     */
    private NodeResult exportAll(@NotNull Path backupDir, @NotNull Archive arc, @NotNull HierarchyNode root)
    {
        boolean isSinglePage = ((RootData)root.getData()).isSinglePage();
        List<ImageFormat2> pendingItems = !isSinglePage
                ? CollectionUtils.listOf(new ImageFormat2[] {SizedImageFormat.MEDIUM, SizedImageFormat.EXTRA_LARGE, SizedImageFormat.LARGE, SizedImageFormat.SMALL})
                : CollectionUtils.listOf(new ImageFormat2[0]);

        root.visit(n ->
                {
                    int flag = TileQuadFactory.getFlag();
                    var data = n.getData();

                    if (!(data instanceof RawImageLayer))
                    {
                        return;
                    }

                    RawImageLayer layer = (RawImageLayer)data;

                    // While the shared flag is non-zero, no layer is repointed and nothing is
                    // removed from pendingItems.
                    if (flag != 0) return;

                    if (layer.isEmpty()) return;

                    SizedImageFormat imgFormat = layer.getTile();

                    pendingItems.remove(imgFormat);

                    // The file name is the format's trimmed toString followed by the layer file
                    // type's extension.
                    File target = backupDir.resolve(imgFormat.toString().trim() + layer.getFileType().getExtension()).toFile();
                    layer.setFile(target);
                });

        return exportItems(arc, pendingItems);
    }

    /**
     * Returns SKIP when the texture is not a FileHandler or the guard is 0. Otherwise each pending
     * format is written as JPG from its non-variant image and depth bitmap. Missing data only logs
     * a warning, while an IOException sets the result to FAIL but lets the remaining formats
     * continue.
     */
    private NodeResult exportItems(@NotNull Archive arc, @NotNull List<ImageFormat2> pendingItems)
    {
        int guard = TileQuadFactory.computeCode();
        BaseTexture item = arc.getTexture();

        if (item instanceof FileHandler)
        {
            FileHandler tex = (FileHandler)item;
            if (guard == 0)
            {
                return NodeResult.SKIP;
            }

            if (pendingItems.isEmpty())
            {
                return NodeResult.SUCCESS;
            }

            NodeResult result;

            result = NodeResult.SUCCESS;

            for (ImageFormat2 imgFormat : pendingItems)
            {
                ImageFormat2 loadFormat = imgFormat.variant(false);

                ImageSource imageData = tex.loadImage(loadFormat);
                Bitmap depthData = tex.loadBitmap(loadFormat.withKind(ChannelType.DEPTH));

                try
                {
                    if (imageData.isLoaded() && depthData != null)
                    {
                        tex.write(imgFormat, imageData.getImage(), depthData, ImageFormat.JPG);
                    }
                    else
                    {
                        reporter.warn(strings[5]);
                    }
                }
                catch (IOException e)
                {
                    reporter.error(e);
                    result = NodeResult.FAIL;
                    continue;
                }
            }

            return result;
        }
         else
        {
            return NodeResult.SKIP;
        }
    }

    /**
     * Assigned in the static initializer from strings[2].
     */
    public static final String label;
}
