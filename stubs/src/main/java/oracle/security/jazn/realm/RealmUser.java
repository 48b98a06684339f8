// Stand-in for the user-realm library's user of a realm.
package oracle.security.jazn.realm;

public interface RealmUser
{
}
