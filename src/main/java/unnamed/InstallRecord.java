package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Lưu một bản ghi cấu hình của một bản cài đặt.
 */
public class InstallRecord extends Settings implements InstallSource
{
    public static final Path DEFAULT_PATH;
    /**
     * Ngày cập nhật lần cuối của bản ghi cài đặt này
     */
    private Date lastModified = null;
    private String caption = "";
    private String title = "";
    private String subtitle = "";
    private String locale = null;
    private LicenseManager pendingConfig = null;

    /**
     * Một đối tượng có chứa thông tin cấu hình của cài đặt
     */
    private InstallConfig config;

    /**
     * Thư mục cơ sở của bản ghi cài đặt này
     */
    private File installDir = null;
    private File backupDir = null;

    /**
     * Đánh dấu bản ghi đã được kích hoạt bởi cấu hình hoặc giấy phép.
     */
    protected boolean active = false;
    protected boolean readOnly = false;
    protected String profileName = null;
    protected String channel = null;
    protected String branch = null;
    protected String region = null;
    public static final String defaultSuffix;
    private Boolean isInstalled = null;



    /**
     * @brief Trả về liệu bản ghi này có bản sao cục bộ.
     * @return {@code true} nếu bản ghi được kích hoạt hoặc đã được cài đặt.
     */
    public boolean hasLocalCopy() {
        return this.active || this.isInstalled();
    }


    /**
     * @brief Trả về cờ chỉ đọc.
     * @return {@code true} nếu bản ghi chỉ đọc.
     */
    public boolean isReadOnly()
    {
        return this.readOnly;
    }


    /**
     * @brief Trả về kênh cập nhật.
     * @return Tên kênh.
     */
    public String getChannel()
    {
        return this.channel;
    }


    /**
     * @brief Trả về nhánh cập nhật.
     * @return Tên nhánh.
     */
    public String getBranch()
    {
        return this.branch;
    }


    /**
     * @brief Trả về vùng.
     * @return Tên vùng hoặc {@code null} khi chưa được thiết lập.
     */
    public String getRegion()
    {
        return this.region;
    }

    /**
     * @brief Trả về tên cấu hình.
     * @return Tên cấu hình.
     */
    public String getProfileName()
    {
        return this.profileName;
    }

    /**
     * @brief Trả về ngày cập nhật lần cuối của bản ghi cài đặt này.
     * @return Ngày cập nhật lần cuối.
     */
    public Date getLastModified()
    {
        return this.lastModified;
    }

    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSubtitle()
    {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public String getLocale()
    {
        return this.locale;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    public File getInstallDir()
    {
        return this.installDir;
    }

    public void setInstallDir(File installDir)
    {
        this.installDir = installDir;
    }

    public File getBackupDir()
    {
        return this.backupDir;
    }

    public void setBackupDir(File backupDir)
    {
        this.backupDir = backupDir;
    }


    public InstallRecord(String clientConfigPath, Path path, boolean persistent)
    {
        super(clientConfigPath, path, persistent);
    }

    public InstallRecord(String clientConfigPath, Path path)
    {
        super(clientConfigPath, path, false);
    }

    public InstallRecord(Path path)
    {
        this("", path);
    }

    public InstallRecord(String serialized)
    {
        this((Path)null);
        try
        {
            this.manifest = null;
            this.setSerialized(serialized);
            String sq = this.getSerialized();
            if (!sq.contains(""))
            {
                Log.LOGGER.error(za[20] + sq + "");
            }
            else
            {
                if (!sq.equals(""))
                {
                    this.setIdentifier(sq);
                    String[] splitted = sq.split(Pattern.quote(""));

                    if (splitted.length > 0)
                    {
                        this.setKind(splitted[0]);

                        if (!this.getKind().equals(""))
                        {
                            return;
                        }

                        this.setIdentifier(splitted[1]);
                        this.setVersion(splitted[2]);
                        String lastModifiedString = splitted[3];
                        String head = lastModifiedString.length() > 3 ? lastModifiedString.substring(0, 4) : lastModifiedString;

                        String format = lastModifiedString.length() > 9 ? lastModifiedString.substring(4, 10) : "";
                        String timezoneDifference = lastModifiedString.length() > 10 ? lastModifiedString.substring(10, lastModifiedString.length()) : "";
                        this.setRelease(format);

                        this.setExtra(timezoneDifference);
                        return;
                    }

                    Log.LOGGER.error(za[15] + sq + "");
                }
            }
        }
        catch (Exception ex)
        {
            Log.LOGGER.error(za[15] + this.getSerialized() + "");
        }
    }



    /**
     * @brief Trả về gói có được cài đặt hay không; kết quả được lưu lại sau lần kiểm tra đầu tiên.
     * @return {@code true}, khi tệp dữ liệu cài đặt được phát hiện.
     */
    @Override
    public boolean isInstalled()
    {
        if (this.isInstalled == null)
        {
            this.isInstalled = this.detectInstalled();
        }

        return this.isInstalled;
    }

    @NotNull
    private Boolean detectInstalled()
    {
        File file1 = InstallFiles.getPayloadFile((InstallSource) this);
        File file2 = InstallFiles.getDescriptorFile(this, false);
        if (file1.exists())
        {
            if (this.pendingConfig == null)
            {
                Log.LOGGER.warn(za[17] + file1.toString() + za[4]);
            }

            return true;
        }
        else if (file2.exists())
        {
            return false;
        }
        else
        {
            Log.LOGGER.warn(za[18] + file2.toString() + za[29]);
            return false;
        }
    }

    /**
     * Trả về một luồng giải mã luồng đầu vào được cung cấp khi bản cài đặt tồn tại.
     */
    @Override
    public InputStream decorateStream(InputStream inputStream) throws CryptoException
    {
        InputStream stream = inputStream;
        if (this.isInstalled())
        {
            stream = AesCrypto.decryptStream(this.getStreamPrefix(), inputStream);
        }

        return stream;
    }

    @Override
    public int hashCode()
    {
        String rm = getClass().getCanonicalName() + za[14] + this.getPath();
        return rm.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof InstallRecord))
        {
            return false;
        }
        else
        {
            InstallRecord installRecord = (InstallRecord)obj;
            String rm = this.source;
            String rm1 = installRecord.getSource(false);
            return !CollectionUtils.isBlank(rm) && rm.equals(rm1) && this.getPath().equals(installRecord.getPath());
        }
    }

    private Manifest manifest;

    Manifest getManifest()
    {
        return this.manifest;
    }

    public Manifest loadManifest()
    {
        if (this.manifest == null)
        {
            this.openManifest(this.basePath);
        }

        this.getChangeTracker().setModified(false);
        return this.manifest;
    }

    /**
     * Đảm bảo rằng manifest được tải trước khi tải dự án.
     * @param importItemCategories
     * @param applyEntryChanges
     * @param extendUsage
     * @param task
     * @param originSection
     */
    @Override
    public void ensureLoaded(boolean importItemCategories, boolean applyEntryChanges, boolean extendUsage, @Nullable BackgroundTask task, int originSection)
    {
        this.loadManifest();
        super.ensureLoaded(importItemCategories, applyEntryChanges, extendUsage, task, originSection);
    }

    public boolean openManifest(Path path)
    {
        if (CollectionUtils.isUnset(path))
        {
            return false;
        }
        else
        {
            this.manifest = new Manifest(path.toFile(), true, this.isSite());
            if (this.hasManifestFile())
            {
                this.loadFromManifest(false);

                File manifestFile = this.getManifestFile();
                if (!ExportUtils.UNIT_VOLUME_M3.isValid(manifestFile))
                {
                    Log.LOGGER.info(za[7] + manifestFile);
                    if (this.isSite())
                    {
                        this.writeInstall(this.basePath, InstallTarget.SITE_MYP);
                        return true;
                    }

                    this.writeInstall(this.basePath, InstallTarget.MYP);
                    return true;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return true;
            }
        }
    }

    private boolean verifyFile(File sampleFile)
    {
        if (CollectionUtils.isMissing(sampleFile))
        {
            return false;
        }
        else if (ExportUtils.UNIT_VOLUME_M3.isValid(sampleFile))
        {
            return true;
        }
        else
        {
            Log.LOGGER.info(za[22] + sampleFile);
            if (sampleFile.exists() && !FileUtil.delete(sampleFile))
            {
                Log.LOGGER.warn(za[23] + sampleFile);
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    public File getManifestFile()
    {
        return this.manifest == null ? null : this.manifest.getFile();
    }


    /**
     * Kiểm tra xem manifest có tệp tương ứng hay không.
     * @return {@code true} khi có tệp manifest.
     */
    public boolean hasManifestFile()
    {
        return this.getManifestFile() != null;
    }

    /**
     * Thay thế các biến trong đường dẫn bằng các giá trị từ manifest.
     * @param path
     * @return Đường dẫn đã được thay thế.
     */
    @Override
    public String expandTokens(String path)
    {
        if (this.manifest == null)
        {
            return path;
        } else {
            for(Map.Entry<Object, Object> entry : this.manifest.getProperties().entries()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (key instanceof String && value instanceof String) {
                    path = path.replace("" + (String)key + "", (String)value);
                }
            }

            for(Map.Entry<Object, Object> entry : this.manifest.getCacheProperties().entries()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (key instanceof String && value instanceof String) {
                    path = path.replace("" + (String)key + "", (String)value);
                }
            }

            return super.expandTokens(path);
        }
    }

    /**
     * Chuyển đổi một biến tên đặc biệt
     * @param variableName
     * @return Giá trị của biến.
     */
    @Override
    public String resolveSpecial(String variableName)
    {
        switch(variableName.hashCode())
        {
            case -971477137:
                if (variableName.equals(za[11]))
                {
                    return this.getTag();
                }
                break;
            case -461689289:
                if (variableName.equals(za[3]))
                {
                    return DateUtils.formatDateWith(this.getDate(), za[27]);
                }
                break;
            default:
                break;
        }
        return super.resolveSpecial(variableName);
    }

    /**
     * Thiết lập một thuộc tính đặc biệt theo khóa.
     * @param key
     * @param shortname
     */

    @Override
    public void setSpecialProperty(String key, String shortname)
    {
        switch(key.hashCode())
        {
            case -1201678255:
                if (key.equals(za[5]))
                {
                    this.setTag(shortname);
                    return;
                }
                break;
            case -971477137:
                if (key.equals(za[1]))
                {
                    this.setTag(shortname);
                    return;
                }
                break;
            case -461689289:
                if (key.equals(za[19]))
                {
                    this.setDateText(shortname);
                    return;
                }
                break;
            case 1911252889:
                if (key.equals(za[28]))
                {
                    this.setDateText(shortname);
                    return;
                }
                break;
            default:
                break;
        }
        super.setSpecialProperty(key, shortname);
    }

    /** The major part of the profile's version ("2" of "2.5"); 0 when it has none. */
    public int getMajorValue()
    {
        return versionPart(0);
    }

    /** The minor part of the profile's version ("5" of "2.5"); 0 when it has none. */
    public int getMinorValue()
    {
        return versionPart(1);
    }

    private int versionPart(int index)
    {
        String[] parts = String.valueOf(this.getVersion()).split("[^0-9]+");
        int i = parts.length > 0 && parts[0].isEmpty() ? index + 1 : index;
        return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
    }

    /** How many of the profile's entries are loaded now (have an owner). */
    public int getCurrentValue()
    {
        int loaded = 0;
        for (FileItem item : this.getContext().getEntries().findEntries(this, false, true))
        {
            if (item.getOwner() != null)
            {
                loaded++;
            }
        }
        return loaded;
    }

    /** How many entries the profile has. */
    public int getMaximumValue()
    {
        return this.getContext().getEntries().findEntries(this, false, true).size();
    }

    /** How many properties the profile holds. */
    public int getCount()
    {
        return this.getProperties().size();
    }

    /** The oldest application version the profile works with; "" when it names none. */
    public String getRangeStart()
    {
        return this.getMinVersion() == null ? "" : this.getMinVersion();
    }

    /** The newest application version the profile works with; "" when it names none. */
    public String getRangeEnd()
    {
        return this.getMaxVersion() == null ? "" : this.getMaxVersion();
    }

    /** The profile in one line: its title, vendor and product, and with {@code withDate} its release date. */
    public String formatSummary(boolean withDate)
    {
        StringBuilder sb = new StringBuilder(String.valueOf(this.getTitle()));
        for (String part : new String[] { this.getVendor(), this.getProduct() })
        {
            if (part != null && !part.isEmpty())
            {
                sb.append(", ").append(part);
            }
        }
        if (withDate && this.getReleaseDate() != null)
        {
            sb.append(", ").append(AppContext.getDateFormat().format(this.getReleaseDate()));
        }
        return sb.toString();
    }

    public boolean isUpgradeable()
    {
        return BugReporter.isActive(this);
    }

    public boolean isPathPresent()
    {
        Path path = this.getPath();
        return !CollectionUtils.isUnset(path) ? path.toFile().exists() : false;
    }

    private void loadFromManifest(boolean reload)
    {
        if (this.manifest != null)
        {
            if (this.manifest.getFile() == null || !this.manifest.getFile().exists())
            {
                return;
            }

            if (reload)
            {
                this.manifest.reload();
                this.manifest.refresh();
            }

            String rm = this.manifest.getSource();
            this.setIdentifier(this.manifest.getIdentifier());
            this.setVersion(this.manifest.getVersion());
            this.setVendor(this.manifest.getVendor());
            this.setProduct(this.manifest.getProduct());
            this.setIcon(this.manifest.getIcon());
            this.setDescription(this.manifest.getDescription());
            this.setHomepage(this.manifest.getHomepage());
            this.setLocale(this.manifest.getLocale());
            this.setTitle(this.manifest.getTitle());
            this.setRelease(this.manifest.getRelease());

            if (!this.isSite())
            {
                this.setLabel(this.manifest.getLabel());
            }

            this.setCategory(this.manifest.getCategory());
            this.setExtra(this.manifest.getExtra());
            this.setAuthor(this.manifest.getAuthor());
            this.setChecksum(this.manifest.getChecksum());
            this.setEdition(this.manifest.getEdition());
            this.setPlatform(this.manifest.getPlatform());
            this.setArchitecture(this.manifest.getArchitecture());
            this.setMinVersion(this.manifest.getMinVersion());
            this.setMaxVersion(this.manifest.getMaxVersion());
            this.setDependencies(this.manifest.getDependencies());
            this.setPublisher(this.manifest.getPublisher());
            this.setCopyright(this.manifest.getCopyright());
            this.setReleaseDate(DateUtils.parseDate(this.manifest.getReleaseDate()));
            this.setTag(this.manifest.getTag());
            this.setDateText(this.manifest.getDateText());
            this.setInitialized(this.manifest.isInitialized());
            this.setSource(rm);
            this.setEnvironment(this.manifest.getEnvironment());
        }
    }

    @Override
    public AccessMode getAccessMode()
    {
        return AppContext3.getOrDefault(AppContext3::isWritable, Boolean.valueOf(false)).booleanValue() ? AccessMode.ENABLED : AccessMode.READ_ONLY;
    }


    /**
     * @brief Ghi manifest cài đặt vào thư mục đích dưới thư mục cơ sở.
     * @param installBase Thư mục cơ sở cài đặt.
     * @param gzDir Thư mục đích.
     * @return Trả về {@code true} nếu ghi thành công.
     */
    public boolean writeInstall(Path installBase, InstallTarget gzDir)
    {
        File installFolder = installBase.resolve(gzDir.getFolderName()).toFile();
        Manifest installManifest = new Manifest(installFolder, false, this.isSite());

        if (!this.hasValidSource())
        {
            String rm = this.getDefaultSource(SourceType.MY_SURVEY);
            Log.LOGGER.info(za[24] + rm);
            this.setSource(rm);
        }

        if (installManifest.write(this, installFolder, gzDir))
        {
            this.finishInstall(installBase);
            return true;
        }
        else
        {
            return false;
        }
    }

    private void finishInstall(Path output)
    {
        if (this.isSite())
        {
            AppContext2.prepareSite();
            return;
        }

        this.verifyFile((output.resolve(AppContext2.getLauncherName()).toFile()));
    }

    /**
     * Initializes the record and takes over its source.
     *
     * @param task
     * @returns {@code true} if the operation was successful, {@code false} if the base initialization failed
     */
    @Override
    public boolean initialize(@NotNull BackgroundTask task)
    {
        if (!super.initialize(task))
        {
            return false;
        }

        String rm = this.getSource(true);
        task.getReporter().setText(za[8] + rm);
        this.setSource(rm);
        this.setAccessMode(AccessMode.READ_ONLY);
        this.installDefault();
        return true;
    }


    /**
     * Writes the install manifest for the default target under the base path.
     * @returns {@code true} if the manifest was written
     */
    @Override
    public boolean installDefault()
    {
        return this.writeInstall(this.basePath, InstallTarget.MYP);
    }


    public String getStreamPrefix()
    {
        return !Environment.isDebug() || this.getRegion() != null ? this.getRegion() + (this.getProfileName() != null ? this.getProfileName() : "") : za[13];
    }


    public InstallConfig getInstallConfig()
    {
        return this.config;
    }

    public void setConfig(InstallConfig data)
    {
        this.config = data;
        this.setActive(true);
        this.setBackupDir(data.getBackupDir());
        this.pendingConfig = null;
        this.setReadOnly(data.isReadOnly());
        this.setChannel(data.getChannel());
        this.setBranch(data.getBranch());
        this.setRegion(data.getRegion());
        this.setInitialized(true);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    private void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    private void setChannel(String channel)
    {
        this.channel = channel;
    }

    private void setBranch(String branch)
    {
        this.branch = branch;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public void setProfileName(String profileName)
    {
        this.profileName = profileName;
    }


    /**
     * Checks the license for the given context and applies its data.
     *
     * @param appContext
     * @return {@code true} if the context is supported and the license is valid
     * @throws LoadException if the license is not valid
     */
    @Override
    public boolean tryLoad(AppContext appContext) throws LoadException
    {
        if (!(appContext instanceof AppContext2))
        {
            return false;
        } else
        {
            LicenseChecker licenseService = new LicenseChecker(null, appContext, this);
            if (!licenseService.isLicenseValid())
            {
                throw new LoadException(this);
            } else {
                this.setPendingConfig(licenseService.getLicenseInfo());
                return true;
            }
        }
    }

    public LicenseManager getPendingConfig()
    {
        return this.pendingConfig;
    }

    public void setPendingConfig(LicenseManager inst)
    {
        this.pendingConfig = inst;
        if (inst != null)
        {
            this.setActive(true);
            this.setInstallDir(inst.getInstallDir());
            this.setReadOnly(inst.isReadOnly());
            this.setProfileName(this.profileName = inst.getProfileName());
            this.setChannel(this.channel = inst.getChannel());
            this.setBranch(this.branch = inst.getBranch());
            this.setRegion(this.region = inst.getRegion());
        }
    }

    public static InstallRecord forPath(Path path, boolean loadAfterwards)
    {
        File pathFile = path.toFile();
        boolean pathExists = pathFile.exists();

        if (!pathFile.isDirectory() && pathExists)
        {
            path = path.getParent();
        }

        if (ArchiveInstallRecord.isArchiveDir(path))
        {
            return new ArchiveInstallRecord(path);
        }
        else
        {
            InstallRecord result = new InstallRecord(path);

            if (loadAfterwards)
            {
                result.loadManifest();
            }

            return result;
        }
    }

    /**
     * Thiết lập cờ lưu trữ của bản ghi này.
     * @param persisted Giá trị mới của cờ.
     */
    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
    }

    /**
     * The settings of this record: its own named properties.
     */
    public InstallRecord getSettings()
    {
        return this;
    }

    /**
     * Sets a named property of this record; with {@code persist} the record is marked to be kept.
     */
    public void put(String key, Object value, boolean persist)
    {
        this.setProperty(key, value);
        if (persist)
            this.setPersisted(true);
    }


    /**
     * @return {@code true}, khi nguồn của bản ghi này không trống và khác nguồn mặc định.
     */
    public final boolean hasValidSource()
    {
        if (CollectionUtils.isBlank(this.source))
        {
            return false;
        }
        else
        {
            return !za[16].equals(this.source);
        }
    }

    @Override
    protected void onEntryStart(EntryOwner owner, Archive target)
    {

    }

    /**
     * Cập nhật các thuộc tính của mục nhập từ tệp tương ứng sau khi tải.
     * @param owner
     * @param target
     */
    @Override
    protected void onEntryLoad(@NotNull EntryOwner owner, @Nullable Archive target)
    {
        if (target == null)
        {
            return;
        } else {
            ObjectProperties properties = target.getProperties();
            Object candidate = properties.getObject(za[10]);
            if (!(candidate instanceof FileItem))
            {
                candidate = owner.getFileItem();
            }

            Object found = candidate;
            if (found instanceof FileItem) {
                FileItem item = (FileItem)found;
                properties.put(za[6], item);
                String itemPath = item.getPath().toString();
                properties.put(za[2], (Object) itemPath);
                target.setLength(item.getLength(false));
                target.setField(DateField.TIME, Long.valueOf(item.getModified(false).getTime()), false);
                target.setField(DateField.HASH, item.getChecksum(), false);
                target.setField(DateField.ORIGINAL_TIME, Long.valueOf(item.getModified(false).getTime()), true);
                target.fireChange(ChangeKind.GROUP_MODIFIED_LIGHT, false, ChangeScope.globally);
                long size = target.getSize();
                if (target.getChildCount() == 1) {
                    size = target.getChild(0).getSize();
                }

                item.setSize(size);
                item.setStatus(EntryStatus.UP_TO_DATE);
                this.trackEntry(item);
                Log.LOGGER.debug(za[0]);
                Log.LOGGER.debug(za[21]);
                SliderRow slider = (SliderRow) properties.getObject(za[12]);

                if (slider != null) {
                    slider.setValue(100);
                    ReporterFactory reporters = AppContext3.getInstance().getReporterFactory();
                    ReportJob job = new ReportJob(reporters);
                    job.setMessage(za[9]);
                    reporters.attach(slider, job);
                    reporters.submit(job);
                }
            }
        }
    }

    private boolean trackEntry(@NotNull FileItem file)
    {
        EntryOwner owner = file.getOwner();
        if (owner != null)
        {
            Path ownerPath = owner.getPath();
            AppContext3.getInstance().getEntries().forEach((entry) -> {
                if (entry.isRemoved())
                {
                    return;
                } else {
                    EntryOwner other = entry.getOwner();
                    if (other != null && ownerPath.equals(other.getPath()))
                    {
                        owner.setContent(other.getContent(), true);
                    }
                }
            });
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void refreshEntries()
    {
        super.refreshEntries();
        List entries = this.getContext().getEntries().findEntries(this, false, true);

        if (!CollectionUtils.isEmpty(entries))
        {
            Iterator iterator = entries.iterator();

            while (iterator.hasNext())
            {
                FileItem item = (FileItem) iterator.next();
                EntryOwner owner = item.getOwner();
                if (owner != null)
                {
                    owner.refresh();
                }
            }
        }
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        this.collectEntries();
    }

    private void collectEntries()
    {
        String buildNumber = AppInfo.getStringTen();
        String versionBase = AppContext2.getInstance().getInstanceDir(this).toString();
        File versionFile = new File(versionBase, za[26]);

        List owners1 = this.getContext().getEntries().findEntries(this, false, true);
        List owners = new ArrayList();

        Iterator iterator = owners1.iterator();
        while (iterator.hasNext())
        {
            FileItem item = (FileItem)iterator.next();
            EntryOwner owner = item.getOwner();
            if (owner != null && owner.getOrigin() != null)
            {
                owners.add(owner);
            }
        }

        ReportWriter.write(owners, versionFile, buildNumber);
    }

    @Override
    public boolean validateMyp()
    {
        return this.installAt(InstallTarget.MYP, this.getPath());
    }

    public boolean installAt(InstallTarget target, Path path)
    {
        File file = path.resolve(target.getFolderName()).toFile();
        Manifest installManifest = new Manifest(file, false, this.isSite());
        installManifest.setLaunchFile(LaunchFileType.SECUREDLAUNCHFILE.getName());
        return installManifest.write(this, file, target);
    }

    @NotNull
    public Map<String, String> getCacheMap()
    {
        return this.getManifest() != null ? this.getManifest().getCacheProperties().toStringMap() : new HashMap();
    }

    private static final String[] za;
    static
    {
        String[] decoded = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 29;
        int offset = -1;
        int key = 88;
        boolean lastPart = false;

        // Hai khối chuỗi được giải mã lần lượt, mỗi khối dùng một khóa riêng.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true)
        {
            ++offset;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;

            do
            {
                int mask;
                switch(index % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 48;
                }

                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }

            if (lastPart)
            {
                break;
            }

            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 16;
            offset = -1;
            key = 100;
        }

        za = decoded;
        defaultSuffix = za[25];
        DEFAULT_PATH = Paths.get(za[30]);
    }

}
