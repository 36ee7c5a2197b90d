/*
 * Holds three fixed DSAParameters sets built from decimal strings, plus a per-instance default
 * algorithm identifier taken from the DSA signature entry in AlgorithmIds. The sets are static,
 * final and protected, so every instance and subclass shares the same three objects. The class
 * declares no methods and relies on the implicit constructor; its behaviour comes from
 * AbstractKeyBase.
 */
package com.ixvetro.crypto;

import java.math.BigInteger;

public class DHParameters extends AbstractKeyBase {
    /**
     * Each instance starts with the DSA signature identifier from AlgorithmIds; because the field
     * is private, only this class can change it.
     */
    private AlgorithmIdentifier defaultAlgID = Algorithms.X957_3;

    /**
     * Predefined parameter sets (p, q, g).
     */
    protected static final DSAParameters group1Params = new DSAParameters(new BigInteger(
            "12492156315694258518438122119006323799237110162140490763848993256055871214032560900677394116414321425392480831123940478668629071213037930849067708987561797"),
                                                                          new BigInteger(
                                                                                  "801990017674004996592495372795475144432167785027"),
                                                                          new BigInteger(
                                                                                  "2416161294771127319901315666703790942713833681450164303616597296690475377189730893345413708325615307310225313979735602963720957950755258782529372026391641"));
    /**
     * Second set, built the same way as group1Params; being static final, it is created once when
     * the class loads and shared by every user.
     */
    protected static final DSAParameters group2Params = new DSAParameters(new BigInteger(
            "847198100946155561710307399779508173184457128156664161164146219421882327915073475669013220667420258484908654810304407590381994918086595198517076267445552648272351841808065130519547223061029101550004978958642084687668586641485517199"),
                                                                          new BigInteger(
                                                                                  "822710224377225222128937326700907925490005902807"),
                                                                          new BigInteger(
                                                                                  "774809834959489591459661268156343047964339133423157824672710776212233910908008334483365011387676918733816159938484546866731411707418746020651507449962477749235816006996558751009410902691182747947857176879528177046533903302222963959"));
    /**
     * Third set, also created once at class load. BigInteger parses each string as base ten, so a
     * non-digit character would make class initialisation fail.
     */
    protected static final DSAParameters group3Params = new DSAParameters(new BigInteger(
            "161756768501353294066626183132608614763109713347781303307809494201788145786086766632565723776515877527063255282137713643496150680763718237323344135572062802611728216674705098439563128548289535101877916048620151565468004419332049256669008213336599980552248203559391936808645815662034554991029528611306511263023"),
                                                                          new BigInteger(
                                                                                  "1079797971804353485335126622997120532804240961111"),
                                                                          new BigInteger(
                                                                                  "6530309311322880764774476607659473863630893214684539533075034340133395178524950590072708632400423957022360602591219745803762207151326446958725779643269855471917579006976398481954391601082152120248406291574749383155233113276975161340818874285909301731513558916061705580890998449766759627672339082497014715890"));
}
