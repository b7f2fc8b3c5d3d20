/*
 * Holds fixed tables of integer ids, each a public static final int array, and for some arrays a
 * run of int constants that give positions within it. A constant named ATTRS_n_INDEX_k always has
 * the value k, so ATTRS_n[ATTRS_n_INDEX_k] is the entry at position k of that array. The class has
 * no methods and no other state. Each array lists its ids in ascending order, and each position
 * constant is below the length of its array. Changing the order or membership of any array
 * therefore means checking every constant declared under it.
 */
package app.resources;

/**
 * Attribute id arrays for styled views, each followed by the positions of
 * its attributes within that array.
 */
public abstract class ResourceIds {

    /**
     * Twenty-nine ids in ascending order, with no position constants after it, so code reading an
     * entry must use a literal position. For example, position 0 holds 2130968661, position 13
     * holds 2130969192 and position 28, the last, holds 2130969970.
     */
    public static final int[] ATTRS_1 = {
            2130968661, 2130968668, 2130968669, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936,
            2130968937, 2130968978, 2130969002, 2130969004, 2130969039, 2130969192, 2130969200, 2130969210,
            2130969211, 2130969215, 2130969234, 2130969259, 2130969402, 2130969567, 2130969670, 2130969678,
            2130969679, 2130969814, 2130969818, 2130969956, 2130969970
    };

    /**
     * A one-entry array whose only id, 16842931, also sits at position 0 of ATTRS_44, ATTRS_69 and
     * ATTRS_102. Each array initializer builds its own array object, so a change to this array's
     * element leaves those arrays untouched.
     */
    public static final int[] ATTRS_2 = {
            16842931
    };

    /**
     * The single id 16843071 also opens ATTRS_27 and sits at position 11 of both ATTRS_39 and
     * ATTRS_42. The same id can therefore be reached here at position 0 and elsewhere at other
     * positions.
     */
    public static final int[] ATTRS_3 = {
            16843071
    };

    /**
     * Zero-length array: looping over it runs no iterations, and reading any position, even 0,
     * throws ArrayIndexOutOfBoundsException. ATTRS_14 has the same empty contents but is a
     * separate object, so ATTRS_4 == ATTRS_14 is false while Arrays.equals on the two returns
     * true.
     */
    public static final int[] ATTRS_4 = {};

    /**
     * Five of these six ids also appear in ATTRS_1, but at other positions. For example,
     * 2130969192 is at position 3 here and at position 13 there, so a position worked out for one
     * array cannot be reused for another.
     */
    public static final int[] ATTRS_5 = {
            2130968661, 2130968668, 2130968847, 2130969192, 2130969818, 2130969970
    };

    public static final int[] ATTRS_6 = {
            2130969070, 2130969241
    };

    /**
     * The single smaller id 16842994 comes first only because ascending order puts it ahead of
     * every ten-digit id that follows it.
     */
    public static final int[] ATTRS_7 = {
            16842994, 2130968737, 2130968740, 2130969390, 2130969391, 2130969562, 2130969751, 2130969759
    };

    /**
     * Holds the same six ids, in the same order, as ATTRS_124. The two arrays are still separate
     * objects, so a change to one is not seen through the other.
     */
    public static final int[] ATTRS_8 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };

    /**
     * The id 16843161 is at position 1 here, at position 0 of ATTRS_10 and the only entry of
     * ATTRS_125, which shows again that a position only has meaning for the array it was taken
     * from.
     */
    public static final int[] ATTRS_9 = {
            16842960, 16843161
    };

    public static final int[] ATTRS_10 = {
            16843161, 16843849, 16843850, 16843851
    };

    public static final int[] ATTRS_11 = {
            16842964, 16843919, 16844096, 2130969039, 2130969071, 2130969378, 2130969379, 2130969380,
            2130969804
    };

    public static final int[] ATTRS_12 = {
            2130969795, 2130969796, 2130969800, 2130969801
    };

    public static final int[] ATTRS_13 = {
            2130969373, 2130969374, 2130969375
    };

    /**
     * Empty like ATTRS_4. Any code that takes a first element from it must check its length, which
     * is 0.
     */
    public static final int[] ATTRS_14 = {};

    public static final int[] ATTRS_15 = {
            16843033, 2130969782, 2130969953, 2130969954
    };

    public static final int[] ATTRS_16 = {
            16843074, 2130969946, 2130969947, 2130969948
    };

    public static final int[] ATTRS_17 = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };

    /**
     * Twenty-two entries. The four ids 2130969154, 2130969164, 2130969861 and 2130969916 sit at
     * positions 16, 17, 20 and 21 here, and at positions 12 to 15 at the end of ATTRS_131.
     */
    public static final int[] ATTRS_18 = {
            16842804, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130969019, 2130969020,
            2130969021, 2130969022, 2130969024, 2130969025, 2130969026, 2130969027, 2130969043, 2130969109,
            2130969154, 2130969164, 2130969288, 2130969382, 2130969861, 2130969916
    };

    /**
     * With 127 entries this is the longest array in the class, and no position constants follow
     * it. Inserting one id near the front would shift every later entry up by one, so any literal
     * positions used against it would then point at different ids.
     */
    public static final int[] ATTRS_19 = {
            16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
            2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968610, 2130968611, 2130968617, 2130968620, 2130968621, 2130968622, 2130968623, 2130968651,
            2130968709, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968742, 2130968743,
            2130968787, 2130968798, 2130968860, 2130968861, 2130968862, 2130968864, 2130968865, 2130968866,
            2130968867, 2130968892, 2130968894, 2130968916, 2130968947, 2130968999, 2130969000, 2130969001,
            2130969009, 2130969014, 2130969032, 2130969033, 2130969036, 2130969037, 2130969038, 2130969210,
            2130969228, 2130969386, 2130969387, 2130969388, 2130969389, 2130969392, 2130969393, 2130969394,
            2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969634, 2130969635,
            2130969636, 2130969669, 2130969671, 2130969687, 2130969689, 2130969690, 2130969691, 2130969718,
            2130969721, 2130969722, 2130969723, 2130969769, 2130969770, 2130969825, 2130969884, 2130969886,
            2130969887, 2130969888, 2130969890, 2130969891, 2130969892, 2130969893, 2130969904, 2130969905,
            2130969973, 2130969974, 2130969977, 2130969978, 2130970028, 2130970043, 2130970044, 2130970045,
            2130970046, 2130970047, 2130970048, 2130970049, 2130970050, 2130970051, 2130970052
    };

    /**
     * Twenty-seven ascending ids with no position constants. Its first entry is 2130968649 and its
     * last is 2130970026.
     */
    public static final int[] ATTRS_20 = {
            2130968649, 2130968662, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968678,
            2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686,
            2130968687, 2130968688, 2130969212, 2130969213, 2130969287, 2130969490, 2130969495, 2130969611,
            2130969614, 2130970025, 2130970026
    };

    /**
     * Ten entries. Constants follow for positions 1 through 9 only, so the id 16843065 at position
     * 0 can be read only with a literal 0.
     */
    public static final int[] ATTRS_21 = {
            16843065, 2130969197, 2130969235, 2130969240, 2130969506, 2130969740, 2130969742, 2130969986,
            2130969989, 2130969996
    };

    /**
     * For example, ATTRS_21[ATTRS_21_INDEX_9] reads position 9, the last slot of this 10-entry
     * array, which holds 2130969996.
     */
    public static final int ATTRS_21_INDEX_1 = 1;
    public static final int ATTRS_21_INDEX_2 = 2;
    public static final int ATTRS_21_INDEX_3 = 3;
    public static final int ATTRS_21_INDEX_4 = 4;
    public static final int ATTRS_21_INDEX_5 = 5;
    public static final int ATTRS_21_INDEX_6 = 6;
    public static final int ATTRS_21_INDEX_7 = 7;
    public static final int ATTRS_21_INDEX_8 = 8;
    public static final int ATTRS_21_INDEX_9 = 9;

    /**
     * Seventeen entries. The id 2130969039 at position 2 also occurs in many other arrays here,
     * each time at its own position.
     */
    public static final int[] ATTRS_22 = {
            2130968619, 2130968670, 2130969039, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093,
            2130969094, 2130969095, 2130969201, 2130969501, 2130969566, 2130969625, 2130969627, 2130969628,
            2130969701
    };

    public static final int[] ATTRS_23 = {
            16843072, 2130968922, 2130969253, 2130969727, 2130969735
    };

    /**
     * Twenty-four entries. The three smaller ids fill positions 0 to 2, and ascending order places
     * the ten-digit ids from position 3 on. The first five entries match the first five of
     * ATTRS_118.
     */
    public static final int[] ATTRS_24 = {
            16843039, 16843040, 16843840, 2130968670, 2130968695, 2130968696, 2130968697, 2130968698,
            2130968699, 2130968701, 2130968702, 2130968703, 2130968704, 2130969173, 2130969430, 2130969431,
            2130969432, 2130969625, 2130969627, 2130969628, 2130969632, 2130969727, 2130969735, 2130969739
    };

    /**
     * Constants name positions 0 through 21, plus 23. ATTRS_24[ATTRS_24_INDEX_23] is 2130969739,
     * the last entry, and position 22 holds 2130969735, which no constant names.
     */
    public static final int ATTRS_24_INDEX_0 = 0;
    public static final int ATTRS_24_INDEX_1 = 1;
    public static final int ATTRS_24_INDEX_2 = 2;
    public static final int ATTRS_24_INDEX_3 = 3;
    public static final int ATTRS_24_INDEX_4 = 4;
    public static final int ATTRS_24_INDEX_5 = 5;
    public static final int ATTRS_24_INDEX_6 = 6;
    public static final int ATTRS_24_INDEX_7 = 7;
    public static final int ATTRS_24_INDEX_8 = 8;
    public static final int ATTRS_24_INDEX_9 = 9;
    public static final int ATTRS_24_INDEX_10 = 10;
    public static final int ATTRS_24_INDEX_11 = 11;
    public static final int ATTRS_24_INDEX_12 = 12;
    public static final int ATTRS_24_INDEX_13 = 13;
    public static final int ATTRS_24_INDEX_14 = 14;
    public static final int ATTRS_24_INDEX_15 = 15;
    public static final int ATTRS_24_INDEX_16 = 16;
    public static final int ATTRS_24_INDEX_17 = 17;
    public static final int ATTRS_24_INDEX_18 = 18;
    public static final int ATTRS_24_INDEX_19 = 19;
    public static final int ATTRS_24_INDEX_20 = 20;
    public static final int ATTRS_24_INDEX_21 = 21;
    /**
     * This constant skips from 21 straight to 23, so code that steps from one constant to the next
     * by adding one reaches position 22, which has no name here.
     */
    public static final int ATTRS_24_INDEX_23 = 23;

    public static final int[] ATTRS_25 = {
            2130968626
    };

    public static final int[] ATTRS_26 = {
            2130969685, 2130969738
    };

    /**
     * Thirteen entries. The ids 2130968938, 2130968939, 2130968941, 2130968942 and 2130968944 fill
     * positions 8 to 12 here, but fill positions 0, 1, 3, 4 and 6 of ATTRS_117, because that array
     * has 2130968940 and 2130968943 between them.
     */
    public static final int[] ATTRS_27 = {
            16843071, 16843072, 2130968763, 2130968764, 2130968765, 2130968767, 2130968768, 2130968769,
            2130968938, 2130968939, 2130968941, 2130968942, 2130968944
    };

    /**
     * Eleven ids that rise by exactly one each, so position k holds 2130968771 + k. For example,
     * position 10 holds 2130968781. This holds only while no id is added or removed.
     */
    public static final int[] ATTRS_28 = {
            2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778,
            2130968779, 2130968780, 2130968781
    };

    /**
     * The only named position in ATTRS_28. It selects 2130968771, and positions 1 to 10 need
     * literals.
     */
    public static final int ATTRS_28_INDEX_0 = 0;

    public static final int[] ATTRS_29 = {
            16843016, 2130968784, 2130968785, 2130968786
    };

    /**
     * Forty-two entries: seven smaller ids at positions 0 to 6, then thirty-five ten-digit ids
     * from position 7 to 41.
     */
    public static final int[] ATTRS_30 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968790, 2130968791,
            2130968795, 2130968796, 2130968799, 2130968800, 2130968801, 2130968803, 2130968804, 2130968805,
            2130968806, 2130968807, 2130968808, 2130968809, 2130968814, 2130968815, 2130968816, 2130968818,
            2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130969056,
            2130969198, 2130969216, 2130969220, 2130969704, 2130969727, 2130969735, 2130969748, 2130969906,
            2130969921
    };

    /**
     * Constants cover positions 0, 1, 3 through 37 and 39 through 41. The unnamed positions hold
     * 16842904 at position 2 and 2130969735 at position 38. ATTRS_30[ATTRS_30_INDEX_41] is
     * 2130969921, the last entry.
     */
    public static final int ATTRS_30_INDEX_0 = 0;
    public static final int ATTRS_30_INDEX_1 = 1;
    /**
     * Jumps from 1 to 3, so the id 16842904 at position 2 sits between two named positions without
     * a name of its own.
     */
    public static final int ATTRS_30_INDEX_3 = 3;
    public static final int ATTRS_30_INDEX_4 = 4;
    public static final int ATTRS_30_INDEX_5 = 5;
    public static final int ATTRS_30_INDEX_6 = 6;
    public static final int ATTRS_30_INDEX_7 = 7;
    public static final int ATTRS_30_INDEX_8 = 8;
    public static final int ATTRS_30_INDEX_9 = 9;
    public static final int ATTRS_30_INDEX_10 = 10;
    public static final int ATTRS_30_INDEX_11 = 11;
    public static final int ATTRS_30_INDEX_12 = 12;
    public static final int ATTRS_30_INDEX_13 = 13;
    public static final int ATTRS_30_INDEX_14 = 14;
    public static final int ATTRS_30_INDEX_15 = 15;
    public static final int ATTRS_30_INDEX_16 = 16;
    public static final int ATTRS_30_INDEX_17 = 17;
    public static final int ATTRS_30_INDEX_18 = 18;
    public static final int ATTRS_30_INDEX_19 = 19;
    public static final int ATTRS_30_INDEX_20 = 20;
    public static final int ATTRS_30_INDEX_21 = 21;
    public static final int ATTRS_30_INDEX_22 = 22;
    public static final int ATTRS_30_INDEX_23 = 23;
    public static final int ATTRS_30_INDEX_24 = 24;
    public static final int ATTRS_30_INDEX_25 = 25;
    public static final int ATTRS_30_INDEX_26 = 26;
    public static final int ATTRS_30_INDEX_27 = 27;
    public static final int ATTRS_30_INDEX_28 = 28;
    public static final int ATTRS_30_INDEX_29 = 29;
    public static final int ATTRS_30_INDEX_30 = 30;
    public static final int ATTRS_30_INDEX_31 = 31;
    public static final int ATTRS_30_INDEX_32 = 32;
    public static final int ATTRS_30_INDEX_33 = 33;
    public static final int ATTRS_30_INDEX_34 = 34;
    public static final int ATTRS_30_INDEX_35 = 35;
    public static final int ATTRS_30_INDEX_36 = 36;
    public static final int ATTRS_30_INDEX_37 = 37;
    /**
     * Jumps from 37 to 39. Position 37 holds 2130969727 and position 38 holds 2130969735, the same
     * pair that makes up ATTRS_84.
     */
    public static final int ATTRS_30_INDEX_39 = 39;
    public static final int ATTRS_30_INDEX_40 = 40;
    public static final int ATTRS_30_INDEX_41 = 41;

    /**
     * Seven entries. The last two ids, 2130969724 and 2130969761, also fill positions 2 and 3 of
     * ATTRS_76, where ATTRS_76_INDEX_2 and ATTRS_76_INDEX_3 name them.
     */
    public static final int[] ATTRS_31 = {
            2130968789, 2130968810, 2130968811, 2130968812, 2130969724, 2130969760, 2130969761
    };

    public static final int[] ATTRS_32 = {
            2130969236, 2130969238, 2130969239
    };

    /**
     * Two entries, both named. ATTRS_33[ATTRS_33_INDEX_1] is 2130968839.
     */
    public static final int[] ATTRS_33 = {
            2130968836, 2130968839
    };

    public static final int ATTRS_33_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_1 = 1;

    /**
     * Three entries, all named. The middle id, 2130969468, is also the only entry of ATTRS_108, so
     * ATTRS_34_INDEX_1 has the value 1 while ATTRS_108_INDEX_0 has the value 0 for the same id.
     * Constants cannot be swapped between arrays.
     */
    public static final int[] ATTRS_34 = {
            2130968837, 2130969468, 2130969725
    };

    public static final int ATTRS_34_INDEX_0 = 0;
    public static final int ATTRS_34_INDEX_1 = 1;
    public static final int ATTRS_34_INDEX_2 = 2;

    /**
     * Twenty-four ascending ids with no constants. Positions 5 to 11 hold 2130969074 through
     * 2130969080, rising by one.
     */
    public static final int[] ATTRS_35 = {
            2130968851, 2130968852, 2130968853, 2130968945, 2130969073, 2130969074, 2130969075, 2130969076,
            2130969077, 2130969078, 2130969079, 2130969080, 2130969088, 2130969166, 2130969494, 2130969712,
            2130969714, 2130969805, 2130969956, 2130969958, 2130969959, 2130969966, 2130969969, 2130969972
    };

    public static final int[] ATTRS_36 = {
            2130969303, 2130969304
    };

    public static final int[] ATTRS_37 = {
            16843173, 16843551, 16844359, 2130968627, 2130969283
    };

    /**
     * Four entries. Its first two ids, 16843015 and 2130968734, also open ATTRS_80, and its third,
     * 2130968745, sits at position 5 there.
     */
    public static final int[] ATTRS_38 = {
            16843015, 2130968734, 2130968745, 2130968746
    };

    /**
     * One hundred twenty-four entries with no constants. Positions 0 to 12 match ATTRS_42.
     * ATTRS_42 then inserts 16843189 and 16843190, so 16843551 is at position 13 here but at
     * position 15 there.
     */
    public static final int[] ATTRS_39 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968635,
            2130968690, 2130968691, 2130968692, 2130968783, 2130968927, 2130968928, 2130969018, 2130969134,
            2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
            2130969143, 2130969144, 2130969145, 2130969146, 2130969148, 2130969149, 2130969150, 2130969151,
            2130969152, 2130969187, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
            2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318,
            2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326,
            2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334,
            2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342,
            2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350,
            2130969352, 2130969353, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
            2130969363, 2130969366, 2130969377, 2130969556, 2130969557, 2130969642, 2130969656, 2130969662,
            2130969680, 2130969681, 2130969682, 2130969999, 2130970001, 2130970003, 2130970034
    };

    /**
     * One hundred fifteen entries. Because 16842965 through 16842969 come right after its first
     * id, 16842972 lands at position 6 here against position 2 in ATTRS_39.
     */
    public static final int[] ATTRS_40 = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968690, 2130968691, 2130968692,
            2130968783, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968924, 2130968927,
            2130968928, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
            2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969148, 2130969149,
            2130969150, 2130969151, 2130969152, 2130969187, 2130969296, 2130969305, 2130969306, 2130969307,
            2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315,
            2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323,
            2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331,
            2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
            2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347,
            2130969348, 2130969349, 2130969350, 2130969352, 2130969353, 2130969357, 2130969358, 2130969359,
            2130969360, 2130969361, 2130969362, 2130969363, 2130969366, 2130969371, 2130969377
    };

    public static final int[] ATTRS_41 = {
            2130968930, 2130969661
    };

    /**
     * One hundred twenty-three entries with no constants, sharing long ascending runs with
     * ATTRS_39 and ATTRS_40. The shared runs still start at different positions in each array.
     */
    public static final int[] ATTRS_42 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968632, 2130968635, 2130968690, 2130968691, 2130968692, 2130968783, 2130968923, 2130968927,
            2130968928, 2130968997, 2130969018, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138,
            2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146,
            2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969187, 2130969305, 2130969306,
            2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
            2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
            2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331,
            2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
            2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969347, 2130969348,
            2130969349, 2130969350, 2130969352, 2130969353, 2130969357, 2130969358, 2130969359, 2130969360,
            2130969361, 2130969362, 2130969363, 2130969366, 2130969377, 2130969556, 2130969557, 2130969642,
            2130969656, 2130969662, 2130969682, 2130969793, 2130970001, 2130970003
    };

    public static final int[] ATTRS_43 = {
            2130969282, 2130969803
    };

    /**
     * Seven entries, led by 16842931, which is also the single entry of ATTRS_2.
     */
    public static final int[] ATTRS_44 = {
            16842931, 2130969300, 2130969301, 2130969302, 2130969351, 2130969364, 2130969365
    };

    public static final int[] ATTRS_45 = {
            2130968648, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968979,
            2130968980, 2130968981, 2130969503
    };

    public static final int[] ATTRS_46 = {
            2130968645, 2130968646, 2130968689, 2130968859, 2130969023, 2130969172, 2130969768, 2130969927
    };

    /**
     * The single id 2130969039 also appears at position 9 of ATTRS_75, position 8 of ATTRS_102 and
     * position 6 of ATTRS_121. Constants named for those positions (ATTRS_75_INDEX_9,
     * ATTRS_102_INDEX_8, ATTRS_121_INDEX_6) therefore all select this same id.
     */
    public static final int[] ATTRS_47 = {
            2130969039
    };

    public static final int[] ATTRS_48 = {
            2130968850, 2130969039, 2130969081, 2130969082, 2130969198, 2130969748, 2130969752
    };

    /**
     * Two entries, both named below. Position 0 holds 2130968693, which is also the single entry
     * of ATTRS_51.
     */
    public static final int[] ATTRS_49 = {
            2130968693, 2130968694
    };

    public static final int ATTRS_49_INDEX_0 = 0;
    public static final int ATTRS_49_INDEX_1 = 1;

    public static final int[] ATTRS_50 = {
            16842766, 2130968670, 2130968671, 2130968708, 2130969039, 2130969056, 2130969096, 2130969097,
            2130969198, 2130969214, 2130969492, 2130969676, 2130969704, 2130969727, 2130969735, 2130969748,
            2130970019
    };

    /**
     * Its only id matches position 0 of ATTRS_49, so ATTRS_51_INDEX_0 and ATTRS_49_INDEX_0 both
     * equal 0 and both select 2130968693.
     */
    public static final int[] ATTRS_51 = {
            2130968693
    };

    public static final int ATTRS_51_INDEX_0 = 0;

    public static final int[] ATTRS_52 = {
            2130969270, 2130969383
    };

    /**
     * Seven ids rising by one, so position k holds 2130969155 + k. For example, position 6 holds
     * 2130969161.
     */
    public static final int[] ATTRS_53 = {
            2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161
    };

    public static final int[] ATTRS_54 = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969153, 2130969163, 2130969164, 2130969165,
            2130970008
    };

    /**
     * Three entries, each named. ATTRS_55[ATTRS_55_INDEX_2] is 2130969168.
     */
    public static final int[] ATTRS_55 = {
            16843017, 16843264, 2130969168
    };

    public static final int ATTRS_55_INDEX_0 = 0;
    public static final int ATTRS_55_INDEX_1 = 1;
    public static final int ATTRS_55_INDEX_2 = 2;

    /**
     * Three entries. ATTRS_57 drops the middle id, 16842960, so 16842961 is at position 2 here but
     * at position 1 there.
     */
    public static final int[] ATTRS_56 = {
            16842755, 16842960, 16842961
    };

    public static final int[] ATTRS_57 = {
            16842755, 16842961
    };

    public static final int[] ATTRS_58 = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };

    public static final int[] ATTRS_59 = {
            16843173, 16844052
    };

    public static final int[] ATTRS_60 = {
            2130968629, 2130968705, 2130968728, 2130968946, 2130968967, 2130969229, 2130969230, 2130969231,
            2130969232, 2130969623, 2130969706, 2130969707, 2130969709, 2130970036
    };

    public static final int[] ATTRS_61 = {
            2130969430, 2130969431, 2130969432, 2130969625, 2130969627, 2130969628, 2130969630, 2130969632
    };

    public static final int[] ATTRS_62 = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968971, 2130969171, 2130969556, 2130969558, 2130969999, 2130970001,
            2130970003
    };

    /**
     * Twenty-one entries. The first sixteen match ATTRS_65. This array ends with 2130970038
     * through 2130970042, while ATTRS_65 ends with 2130970037 through 2130970041, so 2130970038 is
     * at position 16 here and position 17 there.
     */
    public static final int[] ATTRS_63 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968971, 2130969171, 2130969556, 2130969558, 2130970001, 2130970003, 2130970038,
            2130970039, 2130970040, 2130970041, 2130970042
    };

    public static final int[] ATTRS_64 = {
            2130968971, 2130969018, 2130969171, 2130969280, 2130969558, 2130969642, 2130969651, 2130969652,
            2130969653, 2130969654, 2130969762, 2130970001
    };

    /**
     * Shares positions 0 to 15 with ATTRS_63, then starts its tail one id lower, at 2130970037.
     * The last entry here is 2130970041.
     */
    public static final int[] ATTRS_65 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968971, 2130969171, 2130969556, 2130969558, 2130970001, 2130970003, 2130970037,
            2130970038, 2130970039, 2130970040, 2130970041
    };

    public static final int[] ATTRS_66 = {
            2130969171, 2130969558, 2130969559, 2130969560, 2130969615, 2130969617, 2130969618, 2130970005,
            2130970006, 2130970007, 2130970030, 2130970031, 2130970032
    };

    /**
     * Seventy-six ascending ids with no constants. It opens with 16842948, like ATTRS_39, ATTRS_40
     * and ATTRS_42.
     */
    public static final int[] ATTRS_67 = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968690, 2130968691, 2130968692, 2130968783, 2130968927, 2130968928, 2130969187, 2130969305,
            2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313,
            2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321,
            2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329,
            2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337,
            2130969338, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346,
            2130969347, 2130969348, 2130969349, 2130969350, 2130969352, 2130969353, 2130969357, 2130969358,
            2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969366, 2130969377, 2130969491,
            2130969497, 2130969505, 2130969509
    };

    public static final int[] ATTRS_68 = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130969004, 2130969012, 2130969499, 2130969746
    };

    public static final int[] ATTRS_69 = {
            16842931, 16842996, 16842997, 16843137
    };

    /**
     * Three entries, all named. Its last id, 2130969995, is also the final entry of ATTRS_119.
     */
    public static final int[] ATTRS_70 = {
            2130969233, 2130969237, 2130969995
    };

    public static final int ATTRS_70_INDEX_0 = 0;
    public static final int ATTRS_70_INDEX_1 = 1;
    public static final int ATTRS_70_INDEX_2 = 2;

    public static final int[] ATTRS_71 = {
            16843436, 16843437
    };

    public static final int[] ATTRS_72 = {
            2130968663, 2130968664, 2130968665, 2130968666, 2130968670
    };

    public static final int[] ATTRS_73 = {
            2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445
    };

    /**
     * Seven entries, with a constant for every position. ATTRS_74[ATTRS_74_INDEX_6] is the last
     * entry, 2130969758.
     */
    public static final int[] ATTRS_74 = {
            16843296, 16843916, 2130969031, 2130969755, 2130969756, 2130969757, 2130969758
    };

    public static final int ATTRS_74_INDEX_0 = 0;
    public static final int ATTRS_74_INDEX_1 = 1;
    public static final int ATTRS_74_INDEX_2 = 2;
    public static final int ATTRS_74_INDEX_3 = 3;
    public static final int ATTRS_74_INDEX_4 = 4;
    public static final int ATTRS_74_INDEX_5 = 5;
    public static final int ATTRS_74_INDEX_6 = 6;

    /**
     * Twenty-two entries. Positions 0 to 5 hold the six smaller ids, and positions 17 and 18 hold
     * 2130969727 and 2130969735.
     */
    public static final int[] ATTRS_75 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968670, 2130968671, 2130968955,
            2130969039, 2130969215, 2130969217, 2130969218, 2130969219, 2130969221, 2130969222, 2130969704,
            2130969727, 2130969735, 2130969806, 2130969807, 2130969971
    };

    /**
     * Constants cover positions 0 through 16 and 19 through 21. ATTRS_75[ATTRS_75_INDEX_9] is
     * 2130969039.
     */
    public static final int ATTRS_75_INDEX_0 = 0;
    public static final int ATTRS_75_INDEX_1 = 1;
    public static final int ATTRS_75_INDEX_2 = 2;
    public static final int ATTRS_75_INDEX_3 = 3;
    public static final int ATTRS_75_INDEX_4 = 4;
    public static final int ATTRS_75_INDEX_5 = 5;
    public static final int ATTRS_75_INDEX_6 = 6;
    public static final int ATTRS_75_INDEX_7 = 7;
    public static final int ATTRS_75_INDEX_8 = 8;
    public static final int ATTRS_75_INDEX_9 = 9;
    public static final int ATTRS_75_INDEX_10 = 10;
    public static final int ATTRS_75_INDEX_11 = 11;
    public static final int ATTRS_75_INDEX_12 = 12;
    public static final int ATTRS_75_INDEX_13 = 13;
    public static final int ATTRS_75_INDEX_14 = 14;
    public static final int ATTRS_75_INDEX_15 = 15;
    public static final int ATTRS_75_INDEX_16 = 16;
    /**
     * Jumps from 16 to 19, so positions 17 and 18 need literals. ATTRS_75_INDEX_21 selects the
     * last entry, 2130969971.
     */
    public static final int ATTRS_75_INDEX_19 = 19;
    public static final int ATTRS_75_INDEX_20 = 20;
    public static final int ATTRS_75_INDEX_21 = 21;

    /**
     * Four entries, all named. ATTRS_76_INDEX_0 selects 16842766, which also opens ATTRS_50 and
     * ATTRS_119.
     */
    public static final int[] ATTRS_76 = {
            16842766, 2130968788, 2130969724, 2130969761
    };

    public static final int ATTRS_76_INDEX_0 = 0;
    public static final int ATTRS_76_INDEX_1 = 1;
    public static final int ATTRS_76_INDEX_2 = 2;
    public static final int ATTRS_76_INDEX_3 = 3;

    /**
     * Eleven entries. Position 0 holds 16843277 and position 6 holds 2130969572.
     */
    public static final int[] ATTRS_77 = {
            16843277, 2130968670, 2130968985, 2130968986, 2130968987, 2130968988, 2130969572, 2130969688,
            2130970054, 2130970055, 2130970056
    };

    /**
     * Constants start at 1 and cover 1 to 5 and 7 to 10. ATTRS_77_INDEX_10 selects the last id,
     * 2130970056.
     */
    public static final int ATTRS_77_INDEX_1 = 1;
    public static final int ATTRS_77_INDEX_2 = 2;
    public static final int ATTRS_77_INDEX_3 = 3;
    public static final int ATTRS_77_INDEX_4 = 4;
    public static final int ATTRS_77_INDEX_5 = 5;
    public static final int ATTRS_77_INDEX_7 = 7;
    public static final int ATTRS_77_INDEX_8 = 8;
    public static final int ATTRS_77_INDEX_9 = 9;
    public static final int ATTRS_77_INDEX_10 = 10;

    /**
     * Ten entries, each named by a constant below. ATTRS_78[ATTRS_78_INDEX_4] is 2130969251, the
     * first ten-digit id after the four smaller ones.
     */
    public static final int[] ATTRS_78 = {
            16843191, 16843192, 16843193, 16843194, 2130969251, 2130969263, 2130969264, 2130969271,
            2130969272, 2130969277
    };

    public static final int ATTRS_78_INDEX_0 = 0;
    public static final int ATTRS_78_INDEX_1 = 1;
    public static final int ATTRS_78_INDEX_2 = 2;
    public static final int ATTRS_78_INDEX_3 = 3;
    public static final int ATTRS_78_INDEX_4 = 4;
    public static final int ATTRS_78_INDEX_5 = 5;
    public static final int ATTRS_78_INDEX_6 = 6;
    public static final int ATTRS_78_INDEX_7 = 7;
    public static final int ATTRS_78_INDEX_8 = 8;
    public static final int ATTRS_78_INDEX_9 = 9;

    /**
     * Thirteen entries with no constants. Its ids 2130968790 and 2130968795 sit at positions 2 and
     * 6 here, but at positions 7 and 9 of ATTRS_30.
     */
    public static final int[] ATTRS_79 = {
            16843237, 2130968766, 2130968790, 2130968792, 2130968793, 2130968794, 2130968795, 2130969704,
            2130969727, 2130969735, 2130969797, 2130969806, 2130969807
    };

    /**
     * Eleven entries. Position 5 holds 2130968745, the one slot with no constant below.
     */
    public static final int[] ATTRS_80 = {
            16843015, 2130968734, 2130968736, 2130968738, 2130968739, 2130968745, 2130968782, 2130968797,
            2130969059, 2130969066, 2130970021
    };

    public static final int ATTRS_80_INDEX_0 = 0;
    public static final int ATTRS_80_INDEX_1 = 1;
    public static final int ATTRS_80_INDEX_2 = 2;
    public static final int ATTRS_80_INDEX_3 = 3;
    public static final int ATTRS_80_INDEX_4 = 4;
    /**
     * Jumps from 4 to 6. ATTRS_80_INDEX_10 selects 2130970021, the last entry, which is also the
     * single entry of ATTRS_128.
     */
    public static final int ATTRS_80_INDEX_6 = 6;
    public static final int ATTRS_80_INDEX_7 = 7;
    public static final int ATTRS_80_INDEX_8 = 8;
    public static final int ATTRS_80_INDEX_9 = 9;
    public static final int ATTRS_80_INDEX_10 = 10;

    public static final int[] ATTRS_81 = {
            2130969798, 2130969799
    };

    public static final int[] ATTRS_82 = {
            2130969005, 2130969010, 2130969011, 2130969013, 2130969289
    };

    /**
     * Two entries, both named. ATTRS_83_INDEX_1 selects 2130970021, the same id that
     * ATTRS_80_INDEX_10 selects in ATTRS_80.
     */
    public static final int[] ATTRS_83 = {
            2130968745, 2130970021
    };

    public static final int ATTRS_83_INDEX_0 = 0;
    public static final int ATTRS_83_INDEX_1 = 1;

    /**
     * The pair 2130969727 and 2130969735 appears next to each other in several arrays. It is at
     * positions 21 and 22 of ATTRS_24, 8 and 9 of ATTRS_121, and 62 and 63 of ATTRS_133. Here it
     * is at positions 0 and 1.
     */
    public static final int[] ATTRS_84 = {
            2130969727, 2130969735
    };

    public static final int ATTRS_84_INDEX_0 = 0;
    public static final int ATTRS_84_INDEX_1 = 1;

    public static final int[] ATTRS_85 = {
            2130969931, 2130969932, 2130969933, 2130969934, 2130969990, 2130969991, 2130969992
    };

    /**
     * Differs from ATTRS_87 only at position 0. ATTRS_86_INDEX_1 and ATTRS_87_INDEX_1 therefore
     * both select 16844159, and both INDEX_2 constants select 2130969382.
     */
    public static final int[] ATTRS_86 = {
            16843958, 16844159, 2130969382
    };

    public static final int ATTRS_86_INDEX_0 = 0;
    public static final int ATTRS_86_INDEX_1 = 1;
    public static final int ATTRS_86_INDEX_2 = 2;

    /**
     * Position 0 holds 16842804, the id that also opens ATTRS_17, ATTRS_18, ATTRS_30, ATTRS_114,
     * ATTRS_115, ATTRS_134 and ATTRS_136.
     */
    public static final int[] ATTRS_87 = {
            16842804, 16844159, 2130969382
    };

    public static final int ATTRS_87_INDEX_0 = 0;
    public static final int ATTRS_87_INDEX_1 = 1;
    public static final int ATTRS_87_INDEX_2 = 2;

    public static final int[] ATTRS_88 = {
            2130968670, 2130968838, 2130969281
    };

    /**
     * Five entries, each named below. ATTRS_89[ATTRS_89_INDEX_4] is 2130969957.
     */
    public static final int[] ATTRS_89 = {
            2130969403, 2130969405, 2130969566, 2130969815, 2130969957
    };

    public static final int ATTRS_89_INDEX_0 = 0;
    public static final int ATTRS_89_INDEX_1 = 1;
    public static final int ATTRS_89_INDEX_2 = 2;
    public static final int ATTRS_89_INDEX_3 = 3;
    public static final int ATTRS_89_INDEX_4 = 4;

    public static final int[] ATTRS_90 = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };

    /**
     * Twenty-three entries with no constants. Its first thirteen are smaller ids, running up to
     * 16843375 at position 12.
     */
    public static final int[] ATTRS_91 = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968628, 2130968931,
            2130969221, 2130969222, 2130969613, 2130969741, 2130969980
    };

    public static final int[] ATTRS_92 = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969675, 2130969808
    };

    public static final int[] ATTRS_93 = {
            2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515
    };

    public static final int[] ATTRS_94 = {
            2130968632, 2130968635, 2130969018, 2130969555, 2130969557, 2130969642, 2130969680, 2130969681,
            2130969682, 2130970001
    };

    public static final int[] ATTRS_95 = {
            2130969616, 2130969619
    };

    public static final int[] ATTRS_96 = {
            2130968642, 2130968968, 2130969296, 2130969516, 2130969556, 2130969749
    };

    public static final int[] ATTRS_97 = {
            2130968989, 2130969297
    };

    public static final int[] ATTRS_98 = {
            2130969858, 2130969859, 2130969860
    };

    public static final int[] ATTRS_99 = {
            16843093, 16843097, 16843173, 2130969429, 2130969727
    };

    public static final int[] ATTRS_100 = {
            2130968615, 2130968670, 2130969039, 2130969249, 2130969250, 2130969255, 2130969256, 2130969260,
            2130969261, 2130969262, 2130969274, 2130969275, 2130969276, 2130969277, 2130969286, 2130969500
    };

    public static final int[] ATTRS_101 = {
            2130969191, 2130969258, 2130969502, 2130969625, 2130969630, 2130969632, 2130969727, 2130969735
    };

    /**
     * Thirty-six entries. Position 0 holds 16842931, and positions 29 and 30 hold 2130969727 and
     * 2130969735.
     */
    public static final int[] ATTRS_102 = {
            16842931, 16842964, 16842973, 16843039, 2130968711, 2130969010, 2130969011, 2130969029,
            2130969039, 2130969191, 2130969250, 2130969252, 2130969254, 2130969255, 2130969256, 2130969257,
            2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
            2130969273, 2130969275, 2130969277, 2130969278, 2130969500, 2130969727, 2130969735, 2130969809,
            2130969810, 2130969811, 2130969812, 2130969981
    };

    /**
     * Constants start at position 1 and cover 1 to 28 and 31 to 35. ATTRS_102[ATTRS_102_INDEX_8]
     * is 2130969039.
     */
    public static final int ATTRS_102_INDEX_1 = 1;
    public static final int ATTRS_102_INDEX_2 = 2;
    public static final int ATTRS_102_INDEX_3 = 3;
    public static final int ATTRS_102_INDEX_4 = 4;
    public static final int ATTRS_102_INDEX_5 = 5;
    public static final int ATTRS_102_INDEX_6 = 6;
    public static final int ATTRS_102_INDEX_7 = 7;
    public static final int ATTRS_102_INDEX_8 = 8;
    public static final int ATTRS_102_INDEX_9 = 9;
    public static final int ATTRS_102_INDEX_10 = 10;
    public static final int ATTRS_102_INDEX_11 = 11;
    public static final int ATTRS_102_INDEX_12 = 12;
    public static final int ATTRS_102_INDEX_13 = 13;
    public static final int ATTRS_102_INDEX_14 = 14;
    public static final int ATTRS_102_INDEX_15 = 15;
    public static final int ATTRS_102_INDEX_16 = 16;
    public static final int ATTRS_102_INDEX_17 = 17;
    public static final int ATTRS_102_INDEX_18 = 18;
    public static final int ATTRS_102_INDEX_19 = 19;
    public static final int ATTRS_102_INDEX_20 = 20;
    public static final int ATTRS_102_INDEX_21 = 21;
    public static final int ATTRS_102_INDEX_22 = 22;
    public static final int ATTRS_102_INDEX_23 = 23;
    public static final int ATTRS_102_INDEX_24 = 24;
    public static final int ATTRS_102_INDEX_25 = 25;
    public static final int ATTRS_102_INDEX_26 = 26;
    public static final int ATTRS_102_INDEX_27 = 27;
    public static final int ATTRS_102_INDEX_28 = 28;
    /**
     * Jumps from 28 to 31. ATTRS_102_INDEX_35 selects the last entry, 2130969981.
     */
    public static final int ATTRS_102_INDEX_31 = 31;
    public static final int ATTRS_102_INDEX_32 = 32;
    public static final int ATTRS_102_INDEX_33 = 33;
    public static final int ATTRS_102_INDEX_34 = 34;
    public static final int ATTRS_102_INDEX_35 = 35;

    public static final int[] ATTRS_103 = {
            2130968835, 2130969856
    };

    public static final int[] ATTRS_104 = {
            2130968650, 2130969015, 2130969016, 2130969017, 2130969381, 2130969487, 2130969496, 2130969561,
            2130969570, 2130969621, 2130969705, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780,
            2130969982, 2130969983, 2130969984
    };

    public static final int[] ATTRS_105 = {
            16843126, 16843465, 2130969622
    };

    public static final int[] ATTRS_106 = {
            2130969794
    };

    /**
     * Five entries. Its last id, 2130970034, is also the final entry of ATTRS_39.
     */
    public static final int[] ATTRS_107 = {
            16842972, 16843551, 2130969339, 2130969556, 2130970034
    };

    public static final int[] ATTRS_108 = {
            2130969468
    };

    /**
     * Selects 2130969468, which is at position 1 in ATTRS_34.
     */
    public static final int ATTRS_108_INDEX_0 = 0;

    public static final int[] ATTRS_109 = {
            2130969507, 2130970023
    };

    public static final int[] ATTRS_110 = {
            2130969624, 2130969631
    };

    /**
     * Twelve entries with only position 0 named, selecting 16842948. Positions 3 to 7 hold
     * 2130969098 through 2130969102, rising by one.
     */
    public static final int[] ATTRS_111 = {
            16842948, 16842987, 16842993, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102,
            2130969298, 2130969703, 2130969767, 2130969783
    };

    public static final int ATTRS_111_INDEX_0 = 0;

    /**
     * A single-entry array, with its only position named as 0 below.
     */
    public static final int[] ATTRS_112 = {
            2130969242
    };

    public static final int ATTRS_112_INDEX_0 = 0;

    /**
     * Another single-entry array, with its only position named as 0 below.
     */
    public static final int[] ATTRS_113 = {
            2130968700
    };

    public static final int ATTRS_113_INDEX_0 = 0;

    public static final int[] ATTRS_114 = {
            16842804, 16843087, 16843088, 2130968670, 2130968990, 2130968993, 2130969039, 2130969167,
            2130969199, 2130969566, 2130969806, 2130969807, 2130969955
    };

    /**
     * Twenty-nine entries with no constants. Positions 0 to 6 hold the smaller ids and the last
     * entry is 2130970035.
     */
    public static final int[] ATTRS_115 = {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968633, 2130968634,
            2130968653, 2130968660, 2130968670, 2130968840, 2130968921, 2130968992, 2130969174, 2130969191,
            2130969199, 2130969223, 2130969295, 2130969683, 2130969684, 2130969715, 2130969716, 2130969717,
            2130969813, 2130969822, 2130970020, 2130970035
    };

    /**
     * Ten entries, each named. Positions 0 to 4 run from 2130968950 to 2130968954. Position 5
     * holds 2130968956, so a start-plus-k rule stops holding there.
     */
    public static final int[] ATTRS_116 = {
            2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968956, 2130968957, 2130968958,
            2130968959, 2130968960
    };

    public static final int ATTRS_116_INDEX_0 = 0;
    public static final int ATTRS_116_INDEX_1 = 1;
    public static final int ATTRS_116_INDEX_2 = 2;
    public static final int ATTRS_116_INDEX_3 = 3;
    public static final int ATTRS_116_INDEX_4 = 4;
    public static final int ATTRS_116_INDEX_5 = 5;
    public static final int ATTRS_116_INDEX_6 = 6;
    public static final int ATTRS_116_INDEX_7 = 7;
    public static final int ATTRS_116_INDEX_8 = 8;
    public static final int ATTRS_116_INDEX_9 = 9;

    /**
     * Eleven entries. Positions 0 to 6 run from 2130968938 to 2130968944 without a break.
     */
    public static final int[] ATTRS_117 = {
            2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130969727,
            2130969735, 2130969806, 2130969807
    };

    /**
     * Eight entries whose first five match ATTRS_24. Position 2 holds 16843840 in both arrays, and
     * both INDEX_2 constants equal 2.
     */
    public static final int[] ATTRS_118 = {
            16843039, 16843040, 16843840, 2130968670, 2130968695, 2130968949, 2130969727, 2130969735
    };

    /**
     * Constants cover only positions 2 to 6. Positions 0 and 1 hold 16843039 and 16843040, and
     * position 7 holds 2130969735.
     */
    public static final int ATTRS_118_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_3 = 3;
    public static final int ATTRS_118_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_6 = 6;

    /**
     * Thirty entries with no constants. Position 0 holds 16842766 and position 29, the last, holds
     * 2130969995.
     */
    public static final int[] ATTRS_119 = {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130969188, 2130969189, 2130969284, 2130969285,
            2130969508, 2130969928, 2130969929, 2130969930, 2130969935, 2130969936, 2130969937, 2130969941,
            2130969942, 2130969943, 2130969944, 2130969945, 2130969949, 2130969950, 2130969951, 2130969986,
            2130969987, 2130969988, 2130969993, 2130969994, 2130969995
    };

    public static final int[] ATTRS_120 = {
            2130969764, 2130969765, 2130969766
    };

    /**
     * Ten entries, each named. ATTRS_121[ATTRS_121_INDEX_6] is 2130969039, and INDEX_8 and INDEX_9
     * select 2130969727 and 2130969735.
     */
    public static final int[] ATTRS_121 = {
            16843039, 2130968613, 2130968636, 2130968667, 2130968670, 2130968671, 2130969039, 2130969488,
            2130969727, 2130969735
    };

    public static final int ATTRS_121_INDEX_0 = 0;
    public static final int ATTRS_121_INDEX_1 = 1;
    public static final int ATTRS_121_INDEX_2 = 2;
    public static final int ATTRS_121_INDEX_3 = 3;
    public static final int ATTRS_121_INDEX_4 = 4;
    public static final int ATTRS_121_INDEX_5 = 5;
    public static final int ATTRS_121_INDEX_6 = 6;
    public static final int ATTRS_121_INDEX_7 = 7;
    public static final int ATTRS_121_INDEX_8 = 8;
    public static final int ATTRS_121_INDEX_9 = 9;

    public static final int[] ATTRS_122 = {
            16842930, 16843126, 16843131, 16843362, 2130969670
    };

    /**
     * Two entries. Its second id, 2130968929, is also position 0 of ATTRS_139.
     */
    public static final int[] ATTRS_123 = {
            16842960, 2130968929
    };

    /**
     * The same six ids in the same order as ATTRS_8. Reading position 3 of either array gives
     * 16843158.
     */
    public static final int[] ATTRS_124 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };

    /**
     * The single id 16843161, also found at position 1 of ATTRS_9 and position 0 of ATTRS_10.
     */
    public static final int[] ATTRS_125 = {
            16843161
    };

    public static final int[] ATTRS_126 = {
            2130968994
    };

    public static final int[] ATTRS_127 = {
            16843044, 16843045, 16843074, 2130969750, 2130969775, 2130969823, 2130969824, 2130969826,
            2130969938, 2130969939, 2130969940, 2130969985, 2130969997, 2130969998
    };

    /**
     * The single id 2130970021, also held at position 10 of ATTRS_80 and position 1 of ATTRS_83.
     */
    public static final int[] ATTRS_128 = {
            2130970021
    };

    public static final int[] ATTRS_129 = {
            16842754, 16842994, 16843087
    };

    /**
     * Twenty-seven entries. Positions 0 to 21 hold 2130969827 + k. Positions 22 to 26 hold
     * 2130969850, 2130969851, 2130969853, 2130969854 and 2130969855.
     */
    public static final int[] ATTRS_130 = {
            2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834,
            2130969835, 2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842,
            2130969843, 2130969844, 2130969845, 2130969846, 2130969847, 2130969848, 2130969850, 2130969851,
            2130969853, 2130969854, 2130969855
    };

    /**
     * Sixteen entries. Position 11 holds 16844165, position 13 holds 2130969164 and position 15
     * holds 2130969916.
     */
    public static final int[] ATTRS_131 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969154, 2130969164, 2130969861, 2130969916
    };

    /**
     * Constants cover positions 0 through 10, then 12 and 14. ATTRS_131[ATTRS_131_INDEX_10] is
     * 16843692.
     */
    public static final int ATTRS_131_INDEX_0 = 0;
    public static final int ATTRS_131_INDEX_1 = 1;
    public static final int ATTRS_131_INDEX_2 = 2;
    public static final int ATTRS_131_INDEX_3 = 3;
    public static final int ATTRS_131_INDEX_4 = 4;
    public static final int ATTRS_131_INDEX_5 = 5;
    public static final int ATTRS_131_INDEX_6 = 6;
    public static final int ATTRS_131_INDEX_7 = 7;
    public static final int ATTRS_131_INDEX_8 = 8;
    public static final int ATTRS_131_INDEX_9 = 9;
    public static final int ATTRS_131_INDEX_10 = 10;
    /**
     * From position 11 on, named and unnamed positions alternate: 12 selects 2130969154 and 14
     * selects 2130969861.
     */
    public static final int ATTRS_131_INDEX_12 = 12;
    public static final int ATTRS_131_INDEX_14 = 14;

    /**
     * A single-entry array. Its only position is named by the constant that follows.
     */
    public static final int[] ATTRS_132 = {
            2130969911
    };

    public static final int ATTRS_132_INDEX_0 = 0;

    /**
     * Seventy-four entries. Positions 0 to 6 hold smaller ids, and positions 62 and 63 hold
     * 2130969727 and 2130969735.
     */
    public static final int[] ATTRS_133 = {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968717, 2130968718,
            2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726,
            2130968727, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968969,
            2130968970, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052,
            2130969053, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969067,
            2130969068, 2130969072, 2130969193, 2130969194, 2130969195, 2130969196, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969658,
            2130969659, 2130969660, 2130969672, 2130969673, 2130969674, 2130969727, 2130969735, 2130969786,
            2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969819, 2130969820,
            2130969821
    };

    /**
     * Constants cover positions 0 through 61 and 64 through 73. ATTRS_133[ATTRS_133_INDEX_73] is
     * the last entry, 2130969821.
     */
    public static final int ATTRS_133_INDEX_0 = 0;
    public static final int ATTRS_133_INDEX_1 = 1;
    public static final int ATTRS_133_INDEX_2 = 2;
    public static final int ATTRS_133_INDEX_3 = 3;
    public static final int ATTRS_133_INDEX_4 = 4;
    public static final int ATTRS_133_INDEX_5 = 5;
    public static final int ATTRS_133_INDEX_6 = 6;
    public static final int ATTRS_133_INDEX_7 = 7;
    public static final int ATTRS_133_INDEX_8 = 8;
    public static final int ATTRS_133_INDEX_9 = 9;
    public static final int ATTRS_133_INDEX_10 = 10;
    public static final int ATTRS_133_INDEX_11 = 11;
    public static final int ATTRS_133_INDEX_12 = 12;
    public static final int ATTRS_133_INDEX_13 = 13;
    public static final int ATTRS_133_INDEX_14 = 14;
    public static final int ATTRS_133_INDEX_15 = 15;
    public static final int ATTRS_133_INDEX_16 = 16;
    public static final int ATTRS_133_INDEX_17 = 17;
    public static final int ATTRS_133_INDEX_18 = 18;
    public static final int ATTRS_133_INDEX_19 = 19;
    public static final int ATTRS_133_INDEX_20 = 20;
    public static final int ATTRS_133_INDEX_21 = 21;
    public static final int ATTRS_133_INDEX_22 = 22;
    public static final int ATTRS_133_INDEX_23 = 23;
    public static final int ATTRS_133_INDEX_24 = 24;
    public static final int ATTRS_133_INDEX_25 = 25;
    public static final int ATTRS_133_INDEX_26 = 26;
    public static final int ATTRS_133_INDEX_27 = 27;
    public static final int ATTRS_133_INDEX_28 = 28;
    public static final int ATTRS_133_INDEX_29 = 29;
    public static final int ATTRS_133_INDEX_30 = 30;
    public static final int ATTRS_133_INDEX_31 = 31;
    public static final int ATTRS_133_INDEX_32 = 32;
    public static final int ATTRS_133_INDEX_33 = 33;
    public static final int ATTRS_133_INDEX_34 = 34;
    public static final int ATTRS_133_INDEX_35 = 35;
    public static final int ATTRS_133_INDEX_36 = 36;
    public static final int ATTRS_133_INDEX_37 = 37;
    public static final int ATTRS_133_INDEX_38 = 38;
    public static final int ATTRS_133_INDEX_39 = 39;
    public static final int ATTRS_133_INDEX_40 = 40;
    public static final int ATTRS_133_INDEX_41 = 41;
    public static final int ATTRS_133_INDEX_42 = 42;
    public static final int ATTRS_133_INDEX_43 = 43;
    public static final int ATTRS_133_INDEX_44 = 44;
    public static final int ATTRS_133_INDEX_45 = 45;
    public static final int ATTRS_133_INDEX_46 = 46;
    public static final int ATTRS_133_INDEX_47 = 47;
    public static final int ATTRS_133_INDEX_48 = 48;
    public static final int ATTRS_133_INDEX_49 = 49;
    public static final int ATTRS_133_INDEX_50 = 50;
    public static final int ATTRS_133_INDEX_51 = 51;
    public static final int ATTRS_133_INDEX_52 = 52;
    public static final int ATTRS_133_INDEX_53 = 53;
    public static final int ATTRS_133_INDEX_54 = 54;
    public static final int ATTRS_133_INDEX_55 = 55;
    public static final int ATTRS_133_INDEX_56 = 56;
    public static final int ATTRS_133_INDEX_57 = 57;
    public static final int ATTRS_133_INDEX_58 = 58;
    public static final int ATTRS_133_INDEX_59 = 59;
    public static final int ATTRS_133_INDEX_60 = 60;
    public static final int ATTRS_133_INDEX_61 = 61;
    /**
     * Jumps from 61 to 64. ATTRS_133_INDEX_64 selects 2130969786.
     */
    public static final int ATTRS_133_INDEX_64 = 64;
    public static final int ATTRS_133_INDEX_65 = 65;
    public static final int ATTRS_133_INDEX_66 = 66;
    public static final int ATTRS_133_INDEX_67 = 67;
    public static final int ATTRS_133_INDEX_68 = 68;
    public static final int ATTRS_133_INDEX_69 = 69;
    public static final int ATTRS_133_INDEX_70 = 70;
    public static final int ATTRS_133_INDEX_71 = 71;
    public static final int ATTRS_133_INDEX_72 = 72;
    public static final int ATTRS_133_INDEX_73 = 73;

    /**
     * Three entries, each named. Position 0 holds 16842804, and positions 1 and 2 hold 2130969054
     * and 2130969055.
     */
    public static final int[] ATTRS_134 = {
            16842804, 2130969054, 2130969055
    };

    public static final int ATTRS_134_INDEX_0 = 0;
    public static final int ATTRS_134_INDEX_1 = 1;
    public static final int ATTRS_134_INDEX_2 = 2;

    /**
     * Thirty entries. The run 2130968932 to 2130968937 fills positions 5 to 10 here, against
     * positions 3 to 8 of ATTRS_1.
     */
    public static final int[] ATTRS_135 = {
            16842927, 16843072, 2130968735, 2130968848, 2130968849, 2130968932, 2130968933, 2130968934,
            2130968935, 2130968936, 2130968937, 2130969402, 2130969404, 2130969489, 2130969500, 2130969564,
            2130969565, 2130969670, 2130969814, 2130969816, 2130969817, 2130969956, 2130969960, 2130969961,
            2130969962, 2130969963, 2130969964, 2130969965, 2130969967, 2130969968
    };

    public static final int[] ATTRS_136 = {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968670, 2130969747
    };

    /**
     * Its first eleven ids match positions 1 through 11 of ATTRS_62, so each sits one position
     * lower here. It ends with 2130969999.
     */
    public static final int[] ATTRS_137 = {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969999
    };

    public static final int[] ATTRS_138 = {
            16842960, 2130968659, 2130968925, 2130968926, 2130969034, 2130969297, 2130969553, 2130969642,
            2130969784, 2130970000, 2130970002
    };

    /**
     * Five entries. The first, 2130968929, also closes ATTRS_123.
     */
    public static final int[] ATTRS_139 = {
            2130968929, 2130969697, 2130969698, 2130969699, 2130969700
    };

    public static final int[] ATTRS_140 = {
            16842752, 16842970, 2130969626, 2130969629, 2130969926
    };

    /**
     * Three entries. The pair 2130968670 and 2130968671 also sits at positions 6 and 7 of ATTRS_75
     * and 4 and 5 of ATTRS_121.
     */
    public static final int[] ATTRS_141 = {
            16842964, 2130968670, 2130968671
    };

    /**
     * The single id 16842948, which is position 0 of ATTRS_39, ATTRS_40, ATTRS_42, ATTRS_67 and
     * ATTRS_111. In ATTRS_111 it is named by ATTRS_111_INDEX_0.
     */
    public static final int[] ATTRS_142 = {
            16842948
    };

    /**
     * Three entries. Its middle id, 16842994, also opens ATTRS_7 and sits at position 1 of
     * ATTRS_129.
     */
    public static final int[] ATTRS_143 = {
            16842960, 16842994, 16842995
    };
}
