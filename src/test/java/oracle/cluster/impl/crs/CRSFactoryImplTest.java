/*
 * Exercises CRSFactoryImpl against a shared registry of entities. Each test registers resource
 * types and resources under names that carry a random per-test prefix. It then checks creation,
 * lookups, filter searches, start and stop on the local node, list-value encoding, cluster handles
 * and type upgrades. setUp points the stub.crsHome property at a fresh temporary directory before
 * it takes the factory singleton, and tearDown clears that property and the cluster flags, so
 * tests that need a cluster set the flags themselves. The helpers type and res always add a
 * prefixed NAME, and names strips the prefix again before results are compared.
 */
package oracle.cluster.impl.crs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Cluster;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CRS jobs through CRSFactoryImpl. The resource manager stand-in is shared by the whole JVM, so
 * every entity name carries a prefix unique to the test.
 */
class CRSFactoryImplTest
{
  /**
   * JUnit makes a new directory for every test, and expectedAcl reads its owner and group to build
   * the ACL it expects.
   */
  @TempDir
  Path m_crsHome;

  private CRSFactoryImpl m_f;
  private String m_p;

  @BeforeEach
  void setUp() throws Exception
  {
    // The path goes into stub.crsHome before the factory is fetched, and expectedAcl derives its
    // user and group from this same directory.
    System.setProperty("stub.crsHome", m_crsHome.toString());
    m_f = CRSFactoryImpl.getInstance();
    // The prefix is "t", the first eight characters of a random UUID and a dot, for example
    // t1a2b3c4d., so a name such as t1a2b3c4d.r1 does not collide with names from other tests in
    // the same JVM.
    m_p = "t" + UUID.randomUUID().toString().substring(0, 8) + ".";
  }

  @AfterEach
  void tearDown()
  {
    // All three properties are cleared so that a cluster flag set in
    // clusterManagerHandlesExistOnlyOnAClusterNode does not carry into later tests.
    System.clearProperty("stub.crsHome");
    System.clearProperty("stub.cluster");
    System.clearProperty("stub.vendorCluster");
  }

  /** Test enum of a resource type: name() is the attribute, toString() its default. */
  enum UpgType
  {
    /**
     * NAME gives the type name and the other constants give its attributes: the upgrade test
     * expects TYPE_VERSION to go from 1.0 to 2.0 and COLOR from red to blue, and SIZE, absent
     * before, to appear as 10.
     */
    NAME("test.upgrade.type"), TYPE_VERSION("2.0"), COLOR("blue"), SIZE("10");

    private final String m_v;

    UpgType(String v)
    {
      m_v = v;
    }

    @Override
    public String toString()
    {
      return m_v;
    }
  }

  /**
   * This enum has no NAME constant, so upgradeType cannot find a type name for it and throws
   * UpgradeException.
   */
  enum NoNameType
  {
    COLOR
  }

  /**
   * This names a type that is never registered, so upgradeType is expected to leave the registry
   * without it.
   */
  enum UnknownType
  {
    NAME;

    @Override
    public String toString()
    {
      return "test.unknown.type";
    }
  }

  /**
   * The varargs are read in pairs of name and value; an odd count throws
   * ArrayIndexOutOfBoundsException at the last index. The list is mutable, so callers can add NAME
   * or TYPE and the factory can write an ACL into it.
   */
  private List<ResourceAttribute> attrs(String... nameValues)
  {
    List<ResourceAttribute> list = new ArrayList<ResourceAttribute>();
    for (int i = 0; i < nameValues.length; i += 2)
    {
      list.add(new ResourceAttribute(nameValues[i], nameValues[i + 1]));
    }
    return list;
  }

  private ResourceAttribute name(String value)
  {
    return new ResourceAttribute("NAME", value);
  }

  private String type(String... nameValues) throws Exception
  {
    List<ResourceAttribute> list = attrs(nameValues);
    // NAME is inserted at index 0 and carries the prefix, so each test gets its own type, for
    // example t1a2b3c4d.type.
    list.add(0, name(m_p + "type"));
    m_f.create(CRSEntity.Type.ResourceType, list);
    return m_p + "type";
  }

  private CRSResourceImpl res(String resName, String type, String... nameValues) throws Exception
  {
    List<ResourceAttribute> list = attrs(nameValues);
    // NAME and TYPE are appended after the caller's attributes. Only the resource name gets the
    // prefix, because the type passed in is already the full name that type returned.
    list.add(name(m_p + resName));
    list.add(new ResourceAttribute("TYPE", type));
    return (CRSResourceImpl) m_f.create(CRSEntity.Type.Resource, list);
  }

  private String value(CRSEntity entity, String attr) throws CRSException
  {
    return entity.getAttribute(attr).getValue();
  }

  private String expectedAcl() throws Exception
  {
    // This needs a POSIX file system; Files.readAttributes throws UnsupportedOperationException
    // where PosixFileAttributes is not supported.
    PosixFileAttributes home = Files.readAttributes(m_crsHome, PosixFileAttributes.class);
    // A new directory belongs to the current user and primary group.
    String user = home.owner().getName();
    String group = home.group().getName();
    // The expected string lists owner, primary group and other, then the user and the group again,
    // each with its permission triple.
    return "owner:" + user + ":rwx,pgrp:" + group + ":r-x,other::r--,user:" + user + ":rwx,group:"
      + group + ":r-x";
  }

  private String names(List<ResourceAttribute> list)
  {
    List<String> names = new ArrayList<String>();
    for (ResourceAttribute a : list)
    {
      assertEquals("NAME", a.getName());
      // Every entry must be a NAME attribute. The prefix is cut off and the rest is sorted, so
      // t1a2b3c4d.b.x and t1a2b3c4d.a.x print as [a.x, b.x] whatever order the search returns.
      names.add(a.getValue().substring(m_p.length()));
    }
    Collections.sort(names);
    return names.toString();
  }

  @Test
  void createRegistersUnderNameWithTheRestOfTheList() throws Exception
  {
    String type = type("COLOR", "red");
    // The lowercase "name" key shows that NAME is matched in any case. With SIZE given twice, the
    // later value wins and reads back as 2. COLOR is not given, so red comes from the type's
    // default.
    List<ResourceAttribute> list = attrs("name", m_p + "r1", "TYPE", type, "SIZE", "1", "SIZE", "2");
    CRSEntity r1 = m_f.create(CRSEntity.Type.Resource, list);

    assertEquals(m_p + "r1", r1.getName());
    // The list still holds its four entries, so create does not remove the NAME it used.
    assertEquals(4, list.size());
    assertTrue(m_f.isRegistered(m_p + "r1", CRSEntity.Type.Resource));
    assertEquals("2", value(r1, "SIZE"));
    assertEquals("red", value(r1, "COLOR"));
    AlreadyExistsException ae = assertThrows(AlreadyExistsException.class,
      () -> m_f.create(CRSEntity.Type.Resource, attrs("NAME", m_p + "r1", "TYPE", type)));
    assertEquals(MessageFormat.format(PrCrMsgID.CRS_ENT_ALREADY_REGISTERED, "resource", m_p + "r1"),
                 ae.getMessage());
    // When the list has no NAME entry at all, the error message names the missing attribute.
    CRSException ce = assertThrows(CRSException.class,
      () -> m_f.create(CRSEntity.Type.Resource, attrs("TYPE", type)));
    assertEquals(MessageFormat.format(PrCrMsgID.RES_ATTR_NOT_EXISTS, "NAME"), ce.getMessage());

    m_f.create(CRSEntity.Type.ServerGroup, attrs("NAME", m_p + "sg", "MIN_SIZE", "1", "MAX_SIZE", "2"));
    CRSServerGroupEntity sg = m_f.getServerGroup(m_p + "sg");
    assertEquals("1", value(sg, "MIN_SIZE"));
    assertEquals("2", value(sg, "MAX_SIZE"));
    // The group is unregistered so that it does not stay in the registry shared with later tests.
    sg.unregister();
  }

  // the creator's ACL replaces an ACL in the list, matched in any case, or is appended
  @Test
  void createAsCreatorWritesTheAclIntoTheList() throws Exception
  {
    String type = type();
    String acl = expectedAcl();
    // createSIHAResourceACL yields the same string that expectedAcl builds from the home
    // directory's owner and group.
    assertEquals(acl, m_f.createSIHAResourceACL().getValue());

    List<ResourceAttribute> withAcl = attrs("NAME", m_p + "a", "TYPE", type, "acl", "owner:x:rwx");
    // The existing lowercase acl entry at index 2 is overwritten in place instead of a second
    // entry being added, so the list size stays 3.
    CRSEntity a = m_f.create(CRSEntity.Type.Resource, withAcl, ResourceType.ACL_CREATOR.DB_USER);
    assertEquals(3, withAcl.size());
    assertEquals(acl, withAcl.get(2).getValue());
    assertEquals(acl, value(a, "acl"));

    List<ResourceAttribute> noAcl = attrs("NAME", m_p + "b", "TYPE", type);
    // When the list has no ACL, one named ACL is appended at index 2, after NAME and TYPE.
    CRSEntity b = m_f.create(CRSEntity.Type.Resource, noAcl, ResourceType.ACL_CREATOR.DB_USER);
    assertEquals("ACL", noAcl.get(2).getName());
    assertEquals(acl, value(b, "ACL"));
  }

  @Test
  void handlesCheckRegistrationWhereTheyShould() throws Exception
  {
    String type = type();
    res("r", type);
    ResourceAttribute known = name(m_p + "r");
    ResourceAttribute unknown = name(m_p + "x");

    // get returns the entity for a registered name and throws NotExistsException otherwise, while
    // getRegisteredOrNot returns a handle whose isRegistered answers false.
    assertEquals(m_p + "r", ((CRSEntity) m_f.get(known)).getName());
    assertThrows(NotExistsException.class, () -> m_f.get(unknown));
    assertFalse(m_f.getRegisteredOrNot(unknown).isRegistered());
    assertTrue(m_f.getClusterResource(known).isRegistered());
    assertThrows(NotExistsException.class, () -> m_f.getClusterResource(unknown));
    assertTrue(m_f.getRelocatable(known).isRegistered());
    assertThrows(NotExistsException.class, () -> m_f.getRelocatable(unknown));
    assertTrue(m_f.getResourceTypeEntity(name(type)).isRegistered());
    assertTrue(m_f.isRegistered(type, CRSEntity.Type.ResourceType));
    // isRegistered looks only within the kind it is given, so the resource's name is not found
    // among types.
    assertFalse(m_f.isRegistered(m_p + "r", CRSEntity.Type.ResourceType));
  }

  @Test
  void searchesReturnExactlyTheMatches() throws Exception
  {
    // TAG defaults to none, so b.x, which gets no TAG, matches neither red nor dark-red.
    String type = type("TAG", "none");
    res("a.x", type, "TAG", "red");
    res("ab.y", type, "TAG", "dark-red");
    res("b.x", type);
    String node = Cluster.getHostName();

    // The attribute form matches the value exactly, so red finds a.x but not dark-red.
    assertEquals("[a.x]", names(m_f.searchResources(new ResourceAttribute("TAG", "red"))));
    // The prefix-and-suffix form wants names that start with prefix+a and end in .x: a.x
    // qualifies, ab.y fails on the suffix and b.x fails on the start.
    assertEquals("[a.x]", names(m_f.searchResources(CRSEntity.Type.Resource, "NAME", m_p + "a", ".x")));
    Filter red = m_f.getFilter(Filter.Comparator.CONTAINS, "TAG", "red");
    Filter b = m_f.getFilter(Filter.Comparator.STARTS_WITH, "NAME", m_p + "b");
    // CONTAINS red picks a.x and ab.y, STARTS_WITH prefix+b picks b.x, and OR joins the two sets.
    assertEquals("[a.x, ab.y, b.x]",
                 names(m_f.searchResources(CRSEntity.Type.Resource, m_f.getFilter(Filter.Operator.OR, red, b))));

    // ENDS_WITH -red matches only dark-red. Only requested attributes that exist are returned, so
    // NOPE is dropped and the result maps ab.y to just its TAG.
    Map<String, Map<String, String>> found = m_f.searchEntities(CRSEntity.Type.Resource, false,
      m_f.getFilter(Filter.Comparator.ENDS_WITH, "TAG", "-red"), "TAG", "NOPE");
    assertEquals(Collections.singletonMap(m_p + "ab.y", Collections.singletonMap("TAG", "dark-red")), found);

    ResourceAttribute ofType = new ResourceAttribute("TYPE", type);
    // The node form lists only resources running on that node, so it is empty until b.x is
    // started.
    assertEquals("[]", names(m_f.searchResources(ofType, node)));
    CRSFactoryImpl.startResources(m_f.getFilter(Filter.Comparator.EQ, "NAME", m_p + "b.x"), node, null);
    assertEquals("[b.x]", names(m_f.searchResources(ofType, node)));
  }

  @Test
  void startAndStopByFilterChangeTheStateOnTheNode() throws Exception
  {
    String type = type();
    CRSResourceImpl r = res("r", type);
    CRSResourceImpl s = res("s", type);
    String node = Cluster.getHostName();
    Filter both = m_f.getFilter(Filter.Comparator.STARTS_WITH, "NAME", m_p);

    // The prefix filter matches both resources, and both start on the local node.
    CRSFactoryImpl.startResources(both, false, node, null);
    assertEquals(Arrays.asList(node), r.fetchRunningNodes());
    assertTrue(s.isRunning(node));
    // Starting a set that is already running throws AlreadyRunningException; the last line shows
    // that stopping a stopped set throws AlreadyStoppedException.
    assertThrows(AlreadyRunningException.class, () -> CRSFactoryImpl.startResources(both, node, null));

    // The EQ filter stops r alone, and s keeps running until the prefix filter stops it too.
    CRSFactoryImpl.stopResources(m_f.getFilter(Filter.Comparator.EQ, "NAME", m_p + "r"), false, true, null);
    assertFalse(r.isRunning());
    assertTrue(s.isRunning());
    CRSFactoryImpl.stopResources(both, false, true, null);
    assertFalse(s.isRunning());
    assertThrows(AlreadyStoppedException.class, () -> CRSFactoryImpl.stopResources(both, false, true, null));
  }

  @Test
  void codecsReadAndWriteAttributeValues() throws Exception
  {
    // Values are joined with single spaces and a value containing a space is quoted, so {a, b c,
    // d} becomes a "b c" d, and decoding gives back the same three strings.
    String text = m_f.convertArrToCRSAttrValue(new String[] {"a", "b c", "d"});
    assertEquals("a \"b c\" d", text);
    assertEquals(Arrays.asList("a", "b c", "d"),
                 m_f.convertCRSAttrValueToArr(new ResourceAttribute("L", text)));
    // A null array gives null, an empty array gives the empty string, and a null attribute value
    // decodes to an empty list.
    assertNull(m_f.convertArrToCRSAttrValue(null));
    assertEquals("", m_f.convertArrToCRSAttrValue(new String[0]));
    assertTrue(m_f.convertCRSAttrValueToArr(new ResourceAttribute("L", null)).isEmpty());
  }

  // malformed text
  @Test
  void codecRejectsMalformedText()
  {
    // The three inputs are a doubled space, an unclosed quote and a closing quote followed
    // directly by text. Each must fail with a message carrying the attribute name L and the raw
    // text.
    for (String bad : new String[] {"a  b", "\"a b", "\"a\"b"})
    {
      CRSException e = assertThrows(CRSException.class,
        () -> m_f.convertCRSAttrValueToArr(new ResourceAttribute("L", bad)), bad);
      assertEquals(MessageFormat.format(PrCrMsgID.RES_ATTR_VALUE_INVALID, "L", bad), e.getMessage());
    }
  }

  @Test
  void clusterManagerHandlesExistOnlyOnAClusterNode() throws Exception
  {
    // Without stub.cluster there is no cluster manager handle. Once it is set the default handle
    // exists, but a node name not in the cluster is still refused. The vendor handle follows the
    // same pattern with stub.vendorCluster.
    assertThrows(NotExistsException.class, () -> m_f.getOracleCMCluster());
    System.setProperty("stub.cluster", "true");
    assertNotNull(m_f.getOracleCMCluster());
    assertThrows(NotExistsException.class, () -> m_f.getOracleCMCluster(m_p + "node"));
    assertThrows(NotExistsException.class, () -> m_f.getVendorCluster());
    System.setProperty("stub.vendorCluster", "true");
    assertNotNull(m_f.getVendorCluster());
    assertThrows(NotExistsException.class, () -> m_f.getVendorCluster(m_p + "node"));
  }

  @Test
  void adminRoleAndSeqNumber() throws Exception
  {
    // The current user has the admin role, while a made-up prefixed user does not.
    assertTrue(m_f.hasCrsAdminRole());
    assertFalse(m_f.hasCrsAdminRole(m_p + "user"));

    // Registering one type is enough to raise the sequence number above the value read before it.
    long before = m_f.getSeqNumber();
    type();
    assertTrue(m_f.getSeqNumber() > before);
  }

  @Test
  void upgradeTypeBringsTypeAndDefaultHoldersToTheEnum() throws Exception
  {
    // The type is registered at TYPE_VERSION 1.0 with COLOR red. It takes its name from
    // UpgType.NAME, so it has no per-test prefix.
    m_f.create(CRSEntity.Type.ResourceType,
               attrs("NAME", UpgType.NAME.toString(), "TYPE_VERSION", "1.0", "COLOR", "red"));
    try
    {
      // inherits has no COLOR, same repeats the old default red, and own sets green.
      CRSResourceImpl inherits = res("inherits", UpgType.NAME.toString());
      CRSResourceImpl same = res("same", UpgType.NAME.toString(), "COLOR", "red");
      CRSResourceImpl own = res("own", UpgType.NAME.toString(), "COLOR", "green");

      // After the upgrade the type carries the enum's values. Resources that had the old default
      // red follow the new default blue, while the explicit green stays.
      m_f.upgradeType(UpgType.class);

      CRSResourceTypeEntity type = m_f.getResourceTypeEntity(name(UpgType.NAME.toString()));
      assertEquals("2.0", value(type, "TYPE_VERSION"));
      assertEquals("blue", value(type, "COLOR"));
      assertEquals("10", value(type, "SIZE"));
      assertEquals("blue", value(inherits, "COLOR"));
      assertEquals("blue", value(same, "COLOR"));
      assertEquals("green", value(own, "COLOR"));
    }
    finally
    {
      // Since this type name is fixed and not prefixed, it is removed even when an assertion
      // fails; otherwise it would stay in the shared registry for later runs.
      m_f.getResourceTypeEntity(name(UpgType.NAME.toString())).remove(true);
    }
  }

  // an unregistered type is left alone; an enum without NAME fails
  @Test
  void upgradeTypeLeavesUnknownTypesAndNeedsAName() throws Exception
  {
    // UnknownType names a type that is not registered, so upgradeType returns without creating it.
    m_f.upgradeType(UnknownType.class);
    assertFalse(m_f.isRegistered(UnknownType.NAME.toString(), CRSEntity.Type.ResourceType));
    // The failure message carries the enum's fully qualified class name.
    UpgradeException e = assertThrows(UpgradeException.class, () -> m_f.upgradeType(NoNameType.class));
    assertEquals(MessageFormat.format(PrCrMsgID.FAILED_GET_TYPE_NAME, NoNameType.class.getName()),
                 e.getMessage());
  }
}
