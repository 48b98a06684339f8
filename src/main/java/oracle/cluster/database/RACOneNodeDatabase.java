/*
 * Adds the online relocation states to Database.
 */
package oracle.cluster.database;

/**
 * A cluster database with a single instance that can be relocated online (O-Motion) to another node.
 */
public interface RACOneNodeDatabase extends Database
{
    /**
     * State of the online relocation of the database.
     */
    enum OmotionStatus
    {
        /**
         * No relocation, one running, or one that failed.
         */
        INACTIVE, ACTIVE, FAILED
    }
}
