/*
 * Lists fifteen stitch types as a serializable enum with no state.
 */
package prinorex.engine

import kotlinx.serialization.Serializable

/** The fifteen stitch types. */
@Serializable
enum class Stitch
{
    // Entries serialize by name, so renaming one changes its encoded form.
    TACKING, RUNNING, BACKSTITCH, CROSS, FRENCH_KNOT,
    BLIND, CHAIN, FEATHER, SMOCKING, HONEYCOMB,
    SHIRRING, RUCHING, SCRAP, OVERLOCK, ROLLED_HEM
}
