package oracle.cluster.impl.asm;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.OFSUtil;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceDependency.DepModifier;
import oracle.cluster.impl.crs.ResourceDependency.DepType;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceNames;
import oracle.cluster.impl.crs.ResourcePermissionsImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.trace.Trace;

/**
 * ASM cluster filesystem implementation
 *
 **/
public class AsmClusterFileSystemImpl extends
		SoftwareModuleImpl implements AsmClusterFileSystem
{
  private ResourceAttribute m_nameAttr;
	private String m_dgName;
  private String m_volName;

  /**
   * Instantiate a Java Object for the given asm_cluster_filesystem resource name
   *
   * @param nameAttr the resource attribute object for the resource NAME attribute
   *
   */
	AsmClusterFileSystemImpl(ResourceAttribute nameAttr)
    throws AsmClusterFileSystemException
  {
    // Only the NAME attribute is accepted. Its name is compared case-insensitively.
    if (!nameAttr.getName().equalsIgnoreCase (
          ResourceType.AsmClusterFileSystem.NAME.name()))
	    throw new AsmClusterFileSystemException (PrCrMsgID.RES_ATTR_NAME_INVALID,
                  new Object[] {ResourceType.AsmClusterFileSystem.NAME.name(),
                                nameAttr.getName()});

    // check if the resource name is of the form,
    // ora.<disk_group_name>.<volume_name>.acfs
    Trace.out ("value of attribute = "+nameAttr.getValue());
    // The separator is quoted because split() takes a regex and a bare '.' would match every
    // character. For example, "ora.DATA.VOL1.acfs" gives ["ora", "DATA", "VOL1", "acfs"]. A disk
    // group or volume name that contains a dot yields more than four parts and is rejected below.
    String values[] = nameAttr.getValue().split(Pattern.quote(String.valueOf('.')));
    // Appending '.' to the first part and comparing with "ora." is the same as a case-insensitive
    // check that the first part is "ora". The last part must match the ACFS literal, ignoring
    // case.
    if (values.length != 4 ||
        !("ora." ).equalsIgnoreCase(values[0] + String.valueOf('.')) ||
        !ResourceLiterals.ACFS.toString().equalsIgnoreCase(values[values.length-1]))
      throw new AsmClusterFileSystemException (PrCrMsgID.RES_ATTR_VALUE_INVALID,
                  new Object[] {ResourceType.AsmClusterFileSystem.NAME.name(),
                                nameAttr.getValue()});

    m_nameAttr = nameAttr;
    m_name = m_nameAttr.getValue();
    // The display name drops the "ora." prefix and ".acfs" suffix. For example,
    // "ora.DATA.VOL1.acfs" becomes "DATA.VOL1".
    m_displayName = values[1] + '.' + values[2];

    m_dgName = values[1];
    m_volName = values[2];

    Trace.out ("m_name = " + m_name + ", m_displayName = " + m_displayName +
               ", disk group name = " + m_dgName +
               ", volume name = " + m_volName); 

    // The resource does not have to be registered yet, so NotExistsException is ignored and
    // m_crsResource is not assigned here. create() assigns it later. The attribute getters below
    // read from m_crsResource.
    try
    {
      m_crsResource = (CRSResourceImpl)CRSFactoryImpl.getInstance().get(nameAttr);
    }
    catch(NotExistsException ne)
    {
    }
    catch(CRSException ce)
    {
      throw new AsmClusterFileSystemException(ce);
    }
  }
     
  /**
   * Creates an ASM cluster filesystem
   *
   * @param volDevice the path to the volume device
   * @param mtPoint the mountpoint path used to create this filesystem
   * @param user added user to the resource permissions
   * @param version the resource version attribute value
   */
  public void create (String volDevice,
                      String mtPoint,
                      String user, 
                      Version version)
    throws AlreadyExistsException, AsmClusterFileSystemException
	{
		// this is a critical operation, make sure it is being run as root
    try
    {
      // Root is checked before any tool is run or any clusterware entity is created. On failure
      // nothing is changed.
      NodeAppsFactoryImpl.getInstance().assertRoot();
    }
    catch(SoftwareModuleException sme)
    {
	    throw new AsmClusterFileSystemException (sme);
    }

		try
		{
      NativeSystem nativeSystem = new SystemFactory().CreateSystem();

      // get the CRS home
      String crsHome = new Util().getCRSHome();
      OFSUtil acfsutil;

      // on non-unix platforms, the utility is run from the CRS home bin directory
      if (nativeSystem.isUnixSystem())
      {
		    acfsutil = new OFSUtil();
      }
      else
      {
        // On Unix the tool is found without a directory. Elsewhere it is run from <CRS home>/bin.
        acfsutil = new OFSUtil(crsHome + File.separator + "bin");
      }

      String mountPoint = mtPoint;
      // A null or blank mount point is looked up from the volume device.
      if (mountPoint == null || mountPoint.trim().length() == 0)
      {
        // get the mountpoint path
        mountPoint = acfsutil.getMtPtFromVolDev(volDevice, crsHome);
        
        Trace.out ("mountPoint = " + mountPoint);
      }

      // get the canonical volume device
      ADVMUtil advmutil = new ADVMUtil(crsHome);
      // Both the given device path and its canonical form are stored in the resource profile.
      String canVolDevice = advmutil.getCanonicalVolume(volDevice);

      Trace.out ("Canonical form of the volume device = " + canVolDevice);

      // fail if the volume device is already in the ACFS registry
      try
      {
        // A volume device that already has a mount point in the ACFS registry is refused. If the
        // lookup itself fails, that counts as not registered and creation goes on. The original
        // device path is checked, not the canonical form.
        String mtPt = acfsutil.getMountPointFromVolDevice(volDevice);
        if (mtPt != null)
          throw new AsmClusterFileSystemException(
                      PrCaMsgID.FILESYSTEM_IN_ACFS_REG,
                      new Object[] {volDevice});
      }
      catch(CmdToolUtilException cce)
      {
      }

			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      ResourceAttribute acfsTypeAttr =
          crsFactory.create (ResourceType.AsmClusterFileSystem.NAME.name(),
                             ResourceType.AsmClusterFileSystem.NAME.toString());

			// create resource type, if it does not already exist
      List<ResourceAttribute> attrList;
      Trace.out ("Checking for ora.acfs.type");
			// The local_resource type is registered before ora.acfs.type, so both exist before the
			// new type is created.
			if (!crsFactory.isRegistered(acfsTypeAttr.getValue(), CRSEntity.Type.ResourceType))
      {
        // create the local_resource resource type into the data store
        if (!crsFactory.isRegistered(ResourceType.LocalResource.NAME.toString(),
                                     CRSEntity.Type.ResourceType))
        {
          crsFactory.create (CRSEntity.Type.ResourceType,
                 ResourceType.getAttributes(ResourceType.LocalResource.class));
        }

        Trace.out ("ora.acfs.type does not exist, create it");

        attrList = ResourceType.getAttributes(
                           ResourceType.AsmClusterFileSystem.class);

        // register the resource type with clusterware
			  crsFactory.create (CRSEntity.Type.ResourceType, attrList);
      }
      else
      {
		    // If the type is already registered, its stored attributes are used, so the new
		    // profile follows the registered type and not the built-in defaults.
		    attrList = crsFactory.getResourceTypeEntity (acfsTypeAttr).getAttributes();
      }

      // create resource profile/attributes
		  attrList = ResourceType.getProfile(attrList);
      for (ResourceAttribute attr : attrList)
      {
        if (attr.getName().equalsIgnoreCase(
                ResourceType.AsmClusterFileSystem.NAME.name()))
        {
          attr.setValue(m_nameAttr.getValue());
        }
        else if (attr.getName().equalsIgnoreCase (
                ResourceType.AsmClusterFileSystem.VOLUME_DEVICE.name()))
        {
          attr.setValue(volDevice);
        }
        else if (attr.getName().equalsIgnoreCase (
                ResourceType.AsmClusterFileSystem.CANONICAL_VOLUME_DEVICE.name()))
        {
          attr.setValue(canVolDevice);
        }
        else if (mountPoint != null && attr.getName().equalsIgnoreCase (
                ResourceType.AsmClusterFileSystem.MOUNTPOINT_PATH.name()))
        {
          attr.setValue(mountPoint);
        }
        else if (mountPoint != null && attr.getName().equalsIgnoreCase (
                ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH.name()))
        {
          // The internal mount point is the normalized form of the mount point. See
          // getInternalMountPoint.
          attr.setValue(getInternalMountPoint(mountPoint));
        }
      }

      Trace.out("Adding Version attribute");
      // add the version attribute
      attrList.add(crsFactory.create(
                               ResourceType.LocalResource.VERSION.name(),
                               version.toString()));

      DiskGroup dg = null;
      ASMFactoryImpl afImpl = ASMFactoryImpl.getInstance();

      try
      {
        // The disk group named in the resource name must exist. Both failure kinds are reported as
        // CHECK_DG_EXIST_FOR_FS_FAILED.
        dg = afImpl.getDiskGroup (m_dgName);
      }
      catch(ASMException asme)
      {
        throw new AsmClusterFileSystemException(
                         PrCaMsgID.CHECK_DG_EXIST_FOR_FS_FAILED,
                         asme,
                         new Object[] {m_dgName, volDevice});
      }
      catch(NotExistsException ne)
      {
        throw new AsmClusterFileSystemException(
                         PrCaMsgID.CHECK_DG_EXIST_FOR_FS_FAILED,
                         ne,
                         new Object[] {m_dgName, volDevice});
      }

      // create resource dependency
      ResourceDependency hardDep =
        crsFactory.createResourceDependency(
                  crsFactory.create(ResourceType.DiskGroup.NAME.name(),
                                    dg.getName()),
                  DepType.HARD_DEP);

      ResourceDependency pullupDep =
        crsFactory.createResourceDependency(
                  crsFactory.create(ResourceType.DiskGroup.NAME.name(),
                                    dg.getName()),
                  DepType.PULLUP_DEP);

      // add asm dependency
			ASM asm = afImpl.getASM();

      ResourceDependency asmPullupAlways =
        crsFactory.createResourceDependency(
                  crsFactory.create (ResourceType.ASM.NAME.name(), asm.getName()),
                  DepType.PULLUP_ALWAYS_DEP);

      Trace.out("hardDep = " + ResourceDependency.toString(hardDep));
      Trace.out("pullupDep = " + ResourceDependency.toString(pullupDep));
      Trace.out("asm pullupDep = " + ResourceDependency.toString(asmPullupAlways));

      // The start dependencies are written in this order: ASM pullup-always, then the disk group
      // hard dependency, then the disk group pullup.
      attrList.add(crsFactory.create(
              ResourceType.LocalResource.START_DEPENDENCIES.name(),
              ResourceDependency.toString(asmPullupAlways, hardDep, pullupDep)));

      // add stop dependencies
      ResourceDependency stopDep =
        crsFactory.createResourceDependency(
                        crsFactory.
                          create (ResourceType.DiskGroup.NAME.name(), dg.getName()),
                  DepType.HARD_DEP,
                            DepModifier.INTERMEDIATE_MODIFIER_DEP);

      Trace.out("stopDep = " + ResourceDependency.toString(stopDep));
      attrList.add(crsFactory.create(
                ResourceType.LocalResource.STOP_DEPENDENCIES.name(),
                ResourceDependency.toString(stopDep)));

      // if the user name is specified, validate it
      boolean userValid = false;
      // An invalid user raises NotExistsException. The catch below reports it as
      // ACFS_RES_ADD_FAILED, and the resource is not created.
      if (user != null && user.trim().length() > 0)
      {
        Trace.out("checking for user validity");
        userValid = new Util().isUserValid(user);
        if (!userValid)
          throw new NotExistsException (PrCaMsgID.INVALID_USER,
                                       new Object[] {user});
      }
     
      // create the resource 
      if (userValid || user == null || user.trim().length() == 0)
      {
		    m_crsResource = (CRSResourceImpl)crsFactory.create (CRSEntity.Type.Resource, attrList);

        Trace.out("Successfully created acfs filesystem resource");
        // set resource permissions if the given user is not null and valid
        if (userValid)
        {
          Trace.out("setting user information");
          ResourcePermissionsImpl perm =
            m_crsResource.getPermissions();

          perm.setPerm (ResourceType.ACL.USER,
                        user,
                        ResourceType.ACL_PERM.READ,
                        ResourceType.ACL_PERM.EXECUTE);

          m_crsResource.setPermissions(perm);
        }
      }
		}
    catch(AlreadyExistsException ae)
    {
	    // The original exception is passed as a message argument along with the disk group and
	    // volume names.
	    throw new AlreadyExistsException(PrCaMsgID.ACFS_ALREADY_EXISTS, 
		      new Object[] {m_dgName, m_volName, ae});

    }
    catch(CmdToolUtilException ce)
    {
	    throw new AsmClusterFileSystemException (PrCaMsgID.ACFS_RES_ADD_FAILED,
		      ce, new Object[] {m_nameAttr.getValue(), m_dgName, m_volName});
    }
    catch(CRSException cre)
    {
	    throw new AsmClusterFileSystemException (PrCaMsgID.ACFS_RES_ADD_FAILED,
		      cre, new Object[] {m_nameAttr.getValue(), m_dgName, m_volName});
    }
    catch(NotExistsException ne)
    {
	    throw new AsmClusterFileSystemException (PrCaMsgID.ACFS_RES_ADD_FAILED,
		      ne, new Object[] {m_nameAttr.getValue(), m_dgName, m_volName});
    }
    catch(SoftwareModuleException sme)
    {
	    throw new AsmClusterFileSystemException (PrCaMsgID.ACFS_RES_ADD_FAILED,
		      sme, new Object[] {m_nameAttr.getValue(), m_dgName, m_volName});
    }
    catch(UtilException ue)
    {
	    throw new AsmClusterFileSystemException (PrCaMsgID.ACFS_RES_ADD_FAILED,
		      ue, new Object[] {m_nameAttr.getValue(), m_dgName, m_volName});
    }
	}

  /**
   * Get the associated disk group name for this filesystem
   *
   * @return disk group name
   */
	public String getDiskGroup()
  {
		return m_dgName;
	}

  /**
   * Get the associated volume name of this filesystem
   *
   * @return volume name
   */
	public String getVolumeName()
  {
		return m_volName;
	}

  /**
   * Get the volume device associated with this filesystem
   *
   * @return volume device
   */
	public String getVolumeDevice()
    throws AsmClusterFileSystemException
	{
    try
    {
      return m_crsResource.getAttribute(ResourceType.AsmClusterFileSystem
          .VOLUME_DEVICE.name()).getValue();
    }
    catch(CRSException ce)
    {
      throw new AsmClusterFileSystemException(
                     PrCaMsgID.GET_VOLUME_DEVICE_FAILED,
		                 ce, new Object[] {m_dgName, m_volName});
    }
	}

  /**
   * Get the canonical volume device associated with this filesystem
   *
   * @return canonical volume device
   */
	public String getCanonicalVolumeDevice()
    throws AsmClusterFileSystemException
	{
    try
    {
      return m_crsResource.getAttribute(ResourceType.AsmClusterFileSystem
          .CANONICAL_VOLUME_DEVICE.name()).getValue();
    }
    catch(CRSException ce)
    {
      throw new AsmClusterFileSystemException(
                     PrCaMsgID.GET_CANONICAL_VOL_DEVICE_FAILED,
		                 ce, new Object[] {m_dgName, m_volName});
    }
	}

  /**
   * Get the mountpoint for the given filesystem
   *
   * @return mount point
   */
	public String getMountPoint()
    throws AsmClusterFileSystemException
	{
    try
    {
      return m_crsResource.getAttribute(ResourceType.AsmClusterFileSystem
                                        .MOUNTPOINT_PATH.name()).getValue();
    }
    catch(CRSException ce)
    {
      throw new AsmClusterFileSystemException(
                     PrCaMsgID.GET_MOUNTPOINT_FAILED,
		                 ce, new Object[] {m_dgName, m_volName});
    }
	}

  /**
   * Sets the User field of this filesystem to the given user
   *
   * @param user the given user name to set for this filesystem
   */
	public void setUser(String user)
    throws AsmClusterFileSystemException
	{
		// this is a critical operation, make sure it is being run as root
    try
    {
      NodeAppsFactoryImpl.getInstance().assertRoot();
    }
    catch(SoftwareModuleException sme)
    {
	    throw new AsmClusterFileSystemException (PrCaMsgID.SET_ACFS_USER_FAILED,
		    sme, new Object[] {m_dgName, m_volName});
    }

    // A blank or null user is rejected after the root check, so non-root callers always get the
    // root failure first.
    if (user == null || user.trim().length() == 0)
	    throw new AsmClusterFileSystemException (
                  PrCcMsgID.INVALID_PARAM_VALUE,
                  new Object[] {"user", user});

		try
    {
      Trace.out ("setting user information, user="+user);
      ResourcePermissionsImpl perm =
            m_crsResource.getPermissions();

      // clear the permissions of all existing users first
      List<String> users = perm.getUsers();
      // Calling setPerm with no permission values clears each existing user's entry, so only the
      // new user keeps access afterwards.
      for (String u : users)
      {
        perm.setPerm (ResourceType.ACL.USER,
                      u);
      }

      // The new user gets READ and EXECUTE, the same grant create() gives.
      perm.setPerm (ResourceType.ACL.USER,
                    user,
                    ResourceType.ACL_PERM.READ,
                    ResourceType.ACL_PERM.EXECUTE);

     // The permissions are written back only after the full ACL has been rebuilt in memory.
     m_crsResource.setPermissions(perm);
    }
    catch(CRSException cre)
    {
	    throw new AsmClusterFileSystemException (PrCaMsgID.SET_ACFS_USER_FAILED,
		    cre, new Object[] {m_dgName, m_volName});
    }

  }

  /**
   * Return the CRSResource which can be used to perform start/stop and
   * other operations on this module
   *
   * @return CRSResource object for this module
   */
  public CRSResource crsResource()
    throws NotExistsException, AsmClusterFileSystemException
  {
    try
    {
      Trace.out ("calling parent's crsResource");
      // Failures from the parent are rewrapped, so callers see only AsmClusterFileSystemException
      // or NotExistsException.
      return super.crsResource();
    }
    catch(SoftwareModuleException sme)
    {
      throw new AsmClusterFileSystemException(sme);
    }
  }

  /**
   * Remove the resource so that all clusterware data is removed.
   *
   */
  public void remove(boolean force)
    throws AlreadyRunningException, AsmClusterFileSystemException
  {
    try
    {
      // The force flag is passed through unchanged. Parent failures are reported as
      // ACFS_REMOVE_FAILED with the disk group and volume names.
      super.remove (force);
    }
    catch(SoftwareModuleException sme)
    {
      throw new AsmClusterFileSystemException(
                        PrCaMsgID.ACFS_REMOVE_FAILED,
                        sme, new Object[] {m_dgName, m_volName});
    }
  }

  /**
   * Generates the resource name for the asm cluster filesystem resource for
   * the given disk group and volume names
   *
   * @param dgName The disk group name
   * @param volName the volume name
   */
  public static String getResourceName(String dgName, String volName)
    throws CRSException
  {
    return ResourceNames.getACFSResourceName(dgName, volName);
  }

  /**
   * Return the user assigned names given the cluster filesystem
	 * resource name
   *
   * @param acfsResName the cluster filesystem resource name
   * @return String[] of size 2, [0] = diskgroup name, [1]=volume name
   */
	public static final String[] getUserAssignedNames(String acfsResName)
                                  throws AsmClusterFileSystemException
	{
		if (acfsResName == null || acfsResName.trim().length() == 0)
      throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, 
		                             new Object[] {"dgResName"});

    // check if the resource name is of the form, ora.<dg>.<volume>.acfs
    String values[] = acfsResName.split (Pattern.quote(String.valueOf('.')));
    // This is the same format check as the constructor, so any name accepted here also builds an
    // instance.
    if (values.length != 4 ||
        !("ora." ).equalsIgnoreCase(values[0] + String.valueOf('.')) ||
        !ResourceLiterals.ACFS.toString().equalsIgnoreCase(values[values.length-1]))
      throw new AsmClusterFileSystemException (PrCrMsgID.RES_ATTR_VALUE_INVALID,
                  new Object[] {ResourceType.AsmClusterFileSystem.NAME.name(),
                                acfsResName});


		// The result is always two elements: [0] is the disk group and [1] is the volume. For
		// example, "ora.DATA.VOL1.acfs" gives ["DATA", "VOL1"].
		String acfsValues[] = new String[2];
		acfsValues[0] = values[1];
		acfsValues[1] = values[2];

		return acfsValues;
	}

  /**
   * Equals another AsmClusterFileSystemImpl object
   *
   * @param obj acfs object to be compared with
   * @return true/false depending on the equality of the objects
   */
  public boolean equals(Object obj)
  {
	  if (this == obj)
      return true;

    // The exact class is compared, so an instance never equals an instance of a subclass.
    if (obj == null || obj.getClass() != this.getClass())
      return false;

    AsmClusterFileSystemImpl fs = (AsmClusterFileSystemImpl) obj;
    // With a null m_name, only the same instance is equal. The identity check above handles that
    // case.
    return (m_name != null &&
            m_name.equals (fs.getName()));
  }

  /**
   * Returns the hashcode for this object, based on the resource name so that
   * it is consistent with equals()
   *
   * @return hashcode
   */
  public int hashCode()
  {
    // The fallback to the identity hash keeps this consistent with equals() when m_name is null.
    return ((m_name != null) ? m_name.hashCode() : super.hashCode());
  }

	/**
	 * Returns the internal mountpoint path
	 */
	static String getInternalMountPoint(String mountPointPath)
	{
    NativeSystem nativeSystem = new SystemFactory().CreateSystem();
		// Surrounding whitespace is trimmed first. For example, " /acfs/mnt1/ " becomes
		// "/acfs/mnt1".
		String mp = mountPointPath.trim();
		if (mp.endsWith(File.separator))
		{
			// strip the trailing separator
			// Only one trailing separator is removed. For example, "/acfs/mnt1//" becomes
			// "/acfs/mnt1/".
			mp = mp.substring(0, mp.length()-1);
		}

    // lowercase the path on non-unix systems
    if (!nativeSystem.isUnixSystem())
		  mp = mp.toLowerCase();

		Trace.out("internal mountpoint = " + mp);

		return mp;

	}
}
