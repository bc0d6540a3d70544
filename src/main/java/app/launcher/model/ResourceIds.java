/*
 * Holds a fixed table of named int values and int arrays, all public static final, with no methods
 * beyond an empty constructor, so other code reads the fields directly and nothing here changes
 * them at run time. The int fields are compile-time constants that javac copies into every class
 * that refers to them. The arrays are built once, when the class is first initialized. Nothing in
 * this file reads any field, so what each value means is decided entirely by the code that uses
 * it.
 */
package app.launcher.model;

/**
 * Declared final, so no subclass can add to or hide these fields, and the set of members reachable
 * through this type is exactly what is listed here.
 */
public final class ResourceIds {

    /**
     * The constructor does nothing; every member is static, so an instance carries no state of its
     * own and the fields are reached through the class name.
     */
    public ResourceIds() {
    }

    /**
     * Each int field is a static final initialised with a literal, which Java treats as a
     * compile-time constant: referring classes get the number baked in when they are compiled, so
     * changing a value here reaches those classes only after they are rebuilt as well.
     */
    public static final int constant001 = 5;
    public static final int constant002 = 6;
    public static final int constant003 = 14;

    /**
     * Values repeat across names; constant004, constant010, constant012 and constant013 all hold
     * 1. Two names with the same value can't be told apart at run time, so a value cannot be
     * mapped back to a single name.
     */
    public static final int constant004 = 1;

    /**
     * The numeric suffix does not follow declaration order: constant015 sits between constant004
     * and constant006, and constant122 later sits between constant014 and constant016, so find a
     * field by name rather than by counting positions.
     */
    public static final int constant015 = 2;

    public static final int constant006 = 3;

    public static final int constant007 = 2;

    /**
     * Most values in the file are below 30. The exceptions are 84 and the run 114 to 124, where
     * each of those eleven numbers is held by exactly one field; this one holds 120.
     */
    public static final int constant008 = 120;

    public static final int constant009 = 22;

    public static final int constant010 = 1;

    public static final int constant011 = 8;

    public static final int constant012 = 1;

    public static final int constant013 = 1;

    public static final int constant014 = 3;

    /**
     * The suffix says nothing about the value: constant122 holds 121, while constant027 holds 122
     * and constant070 holds 123.
     */
    public static final int constant122 = 121;

    public static final int constant016 = 19;

    public static final int constant017 = 27;

    public static final int constant018 = 17;

    public static final int constant019 = 11;

    /**
     * constant020 and constant021 both hold 0, as do many fields further down, so 0 is as ordinary
     * a value here as any other.
     */
    public static final int constant020 = 0;

    public static final int constant021 = 0;

    public static final int constant022 = 3;

    public static final int constant023 = 1;

    public static final int constant024 = 14;

    public static final int constant025 = 28;

    public static final int constant026 = 2;

    public static final int constant027 = 122;

    public static final int constant028 = 2;

    public static final int constant029 = 5;

    public static final int constant030 = 16;

    public static final int constant031 = 13;

    /**
     * constant032 holds 114, the lowest of the run 114 to 124 whose members are scattered through
     * the list rather than grouped.
     */
    public static final int constant032 = 114;

    public static final int constant033 = 14;

    public static final int constant034 = 0;

    /**
     * constant035 holds 84, the only value in the file between 30 and 113.
     */
    public static final int constant035 = 84;

    public static final int constant036 = 14;

    public static final int constant037 = 10;

    public static final int constant038 = 21;

    public static final int constant039 = 8;

    public static final int constant040 = 19;

    public static final int constant041 = 12;

    public static final int constant042 = 1;

    public static final int constant043 = 1;

    public static final int constant044 = 13;

    public static final int constant045 = 1;

    public static final int constant046 = 2;

    public static final int constant047 = 16;

    public static final int constant048 = 2;

    public static final int constant049 = 17;

    public static final int constant050 = 2;

    public static final int constant051 = 25;

    public static final int constant052 = 3;

    public static final int constant053 = 0;

    public static final int constant054 = 17;

    public static final int constant055 = 4;

    public static final int constant056 = 5;

    public static final int constant057 = 10;

    public static final int constant058 = 8;

    public static final int constant059 = 7;

    public static final int constant060 = 20;

    public static final int constant061 = 7;

    public static final int constant062 = 24;

    public static final int constant063 = 0;

    public static final int constant064 = 12;

    public static final int constant065 = 12;

    public static final int constant066 = 11;

    public static final int constant067 = 3;

    public static final int constant068 = 12;

    public static final int constant069 = 21;

    public static final int constant070 = 123;

    public static final int constant071 = 4;

    public static final int constant072 = 4;

    public static final int constant073 = 10;

    public static final int constant074 = 8;

    public static final int constant075 = 7;

    public static final int constant076 = 12;

    public static final int constant077 = 3;

    public static final int constant078 = 11;

    public static final int constant079 = 1;

    public static final int constant080 = 2;

    public static final int constant081 = 0;

    public static final int constant082 = 0;

    public static final int constant083 = 8;

    public static final int constant084 = 14;

    public static final int constant085 = 6;

    public static final int constant086 = 9;

    public static final int constant087 = 6;

    public static final int constant088 = 0;

    public static final int constant089 = 6;

    public static final int constant090 = 1;

    public static final int constant091 = 20;

    public static final int constant092 = 0;

    public static final int constant093 = 0;

    public static final int constant094 = 7;

    public static final int constant095 = 10;

    public static final int constant096 = 3;

    public static final int constant097 = 0;

    public static final int constant098 = 12;

    public static final int constant099 = 26;

    public static final int constant100 = 0;

    public static final int constant101 = 1;

    public static final int constant102 = 4;

    public static final int constant103 = 3;

    public static final int constant104 = 3;

    public static final int constant105 = 0;

    public static final int constant106 = 2;

    public static final int constant107 = 1;

    public static final int constant108 = 5;

    public static final int constant109 = 15;

    public static final int constant110 = 10;

    public static final int constant111 = 1;

    public static final int constant112 = 15;

    public static final int constant113 = 116;

    public static final int constant114 = 2;

    public static final int constant115 = 22;

    public static final int constant116 = 6;

    public static final int constant117 = 14;

    public static final int constant118 = 7;

    public static final int constant119 = 11;

    public static final int constant120 = 1;

    public static final int constant121 = 13;

    public static final int constant123 = 5;

    /**
     * constant218 sits between constant123 and constant124. Likewise constant219, constant220,
     * constant222 and constant221 appear among suffixes in the 150s to 190s, so a suffix above 217
     * does not mark a later or newer entry.
     */
    public static final int constant218 = 4;

    public static final int constant124 = 18;

    public static final int constant125 = 6;

    public static final int constant126 = 0;

    public static final int constant127 = 18;

    public static final int constant128 = 115;

    public static final int constant129 = 4;

    public static final int constant130 = 2;

    public static final int constant131 = 4;

    public static final int constant132 = 20;

    public static final int constant133 = 1;

    public static final int constant134 = 0;

    public static final int constant135 = 2;

    public static final int constant136 = 3;

    public static final int constant137 = 4;

    public static final int constant138 = 18;

    public static final int constant139 = 5;

    public static final int constant140 = 15;

    public static final int constant141 = 5;

    /**
     * constant142 holds 124, the largest value in the file; every int field lies between 0 and 124
     * inclusive.
     */
    public static final int constant142 = 124;

    public static final int constant143 = 16;

    public static final int constant144 = 7;

    public static final int constant145 = 9;

    public static final int constant146 = 25;

    public static final int constant147 = 119;

    public static final int constant148 = 0;

    public static final int constant149 = 9;

    public static final int constant150 = 0;

    public static final int constant151 = 8;

    public static final int constant152 = 2;

    public static final int constant153 = 6;

    public static final int constant154 = 4;

    public static final int constant155 = 3;

    public static final int constant156 = 28;

    public static final int constant157 = 10;

    public static final int constant219 = 0;

    public static final int constant159 = 0;

    public static final int constant220 = 17;

    public static final int constant161 = 23;

    public static final int constant162 = 2;

    public static final int constant163 = 0;

    public static final int constant164 = 7;

    public static final int constant165 = 13;

    public static final int constant166 = 1;

    public static final int constant167 = 2;

    public static final int constant168 = 26;

    public static final int constant169 = 5;

    public static final int constant170 = 8;

    public static final int constant171 = 2;

    public static final int constant172 = 5;

    /**
     * constant173 holds 29, the largest value below 84.
     */
    public static final int constant173 = 29;

    public static final int constant174 = 7;

    public static final int constant175 = 10;

    public static final int constant176 = 2;

    public static final int constant177 = 1;

    public static final int constant222 = 3;

    public static final int constant179 = 13;

    public static final int constant180 = 13;

    public static final int constant181 = 1;

    public static final int constant182 = 6;

    public static final int constant183 = 3;

    public static final int constant184 = 0;

    public static final int constant185 = 0;

    public static final int constant186 = 13;

    public static final int constant187 = 15;

    public static final int constant188 = 3;

    public static final int constant189 = 5;

    public static final int constant190 = 7;

    public static final int constant191 = 4;

    public static final int constant192 = 9;

    public static final int constant221 = 0;

    public static final int constant194 = 11;

    public static final int constant195 = 11;

    public static final int constant196 = 0;

    public static final int constant197 = 9;

    public static final int constant198 = 4;

    public static final int constant199 = 5;

    public static final int constant200 = 0;

    public static final int constant201 = 4;

    public static final int constant202 = 3;

    public static final int constant203 = 2;

    public static final int constant204 = 12;

    public static final int constant205 = 27;

    public static final int constant206 = 22;

    public static final int constant207 = 15;

    public static final int constant208 = 1;

    public static final int constant209 = 3;

    public static final int constant210 = 2;

    public static final int constant211 = 9;

    public static final int constant212 = 4;

    public static final int constant213 = 3;

    public static final int constant214 = 5;

    /**
     * The int fields end with two of the large values, 117 and 118, separated by constant216
     * holding 1; nowhere in this list are the fields kept in order by value.
     */
    public static final int constant215 = 117;

    public static final int constant216 = 1;

    public static final int constant217 = 118;

    /**
     * Every one of the 28 arrays lists its elements in strictly ascending order, with no value
     * repeated inside one array. The numbers fall into two bands, around 16.8 million and around
     * 2.13 billion. Where an array has both bands, the smaller ones come first, which follows from
     * that ordering.
     */
    public static final int[] idList01 = {2130968634, 2130968642, 2130968643, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968823, 2130968839, 2130968840, 2130968868, 2130968953, 2130968959, 2130968965, 2130968966, 2130968969, 2130968981, 2130968996, 2130969104, 2130969175, 2130969224, 2130969232, 2130969233, 2130969313, 2130969316, 2130969403, 2130969413};
    /**
     * idList02 and idList03 each have one element; idList02's single value is also the first
     * element of idList14, so the two arrays overlap.
     */
    public static final int[] idList02 = {16842931};
    public static final int[] idList03 = {16843071};
    /**
     * Five of these six values also appear in idList01; only 2130968745 does not.
     */
    public static final int[] idList04 = {2130968634, 2130968642, 2130968745, 2130968953, 2130969316, 2130969413};
    public static final int[] idList05 = {16842994, 2130968689, 2130968690, 2130969093, 2130969094, 2130969172, 2130969277, 2130969279};
    public static final int[] idList06 = {16843033, 2130969292, 2130969401, 2130969402};
    public static final int[] idList07 = {16843074, 2130969398, 2130969399, 2130969400};
    public static final int[] idList08 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * The last four values here, 2130968935, 2130968943, 2130969356 and 2130969384, are also the
     * last four of idList24, in the same order.
     */
    public static final int[] idList09 = {16842804, 2130968628, 2130968629, 2130968630, 2130968631, 2130968632, 2130968852, 2130968853, 2130968854, 2130968855, 2130968857, 2130968858, 2130968859, 2130968860, 2130968911, 2130968935, 2130968943, 2130969017, 2130969087, 2130969356, 2130969384};
    /**
     * idList10 is by far the longest array. Its first two values are in the smaller band and the
     * rest in the larger band, largely in consecutive runs such as 2130968576 through 2130968588,
     * where the sequence skips to 2130968590.
     */
    public static final int[] idList10 = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968627, 2130968665, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968692, 2130968693, 2130968706, 2130968713, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968764, 2130968765, 2130968772, 2130968795, 2130968836, 2130968837, 2130968838, 2130968841, 2130968843, 2130968862, 2130968863, 2130968865, 2130968866, 2130968867, 2130968965, 2130968980, 2130969089, 2130969090, 2130969091, 2130969092, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969202, 2130969203, 2130969204, 2130969223, 2130969225, 2130969236, 2130969238, 2130969239, 2130969240, 2130969259, 2130969260, 2130969261, 2130969262, 2130969289, 2130969290, 2130969324, 2130969367, 2130969369, 2130969370, 2130969371, 2130969373, 2130969374, 2130969375, 2130969376, 2130969379, 2130969380, 2130969415, 2130969416, 2130969417, 2130969418, 2130969444, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465};
    /**
     * idList11, like idList02 and idList03, holds a single value.
     */
    public static final int[] idList11 = {2130968615};
    public static final int[] idList12 = {16843015, 2130968687, 2130968694, 2130968695};
    public static final int[] idList13 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968840, 2130968842, 2130969152, 2130969273};
    public static final int[] idList14 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] idList15 = {16843436, 16843437};
    /**
     * Five of idList16's six values also appear in idList17; 16843232 is the only one that does
     * not, since idList17 continues with 16843233 through 16843237 instead.
     */
    public static final int[] idList16 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] idList17 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968617, 2130968781, 2130968975, 2130968976, 2130969179, 2130969272, 2130969420};
    public static final int[] idList18 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969229, 2130969311};
    /**
     * idList19 shares 16843126 with idList22.
     */
    public static final int[] idList19 = {16843126, 16843465, 2130969192};
    public static final int[] idList20 = {2130969195, 2130969201};
    public static final int[] idList21 = {16842970, 16843039, 16843296, 16843364, 2130968738, 2130968773, 2130968831, 2130968949, 2130968977, 2130969019, 2130969234, 2130969235, 2130969257, 2130969258, 2130969312, 2130969320, 2130969446};
    public static final int[] idList22 = {16842930, 16843126, 16843131, 16843362, 2130969224};
    public static final int[] idList23 = {16843044, 16843045, 16843074, 2130969276, 2130969291, 2130969322, 2130969323, 2130969325, 2130969392, 2130969393, 2130969394, 2130969424, 2130969429, 2130969430};
    /**
     * idList24 has the most values in the smaller band of any array here, followed by four larger
     * values it shares with idList09.
     */
    public static final int[] idList24 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968935, 2130968943, 2130969356, 2130969384};
    /**
     * idList25 shares ten values with idList01: the run 2130968782 through 2130968787, plus
     * 2130969104, 2130969224, 2130969313 and 2130969403.
     */
    public static final int[] idList25 = {16842927, 16843072, 2130968688, 2130968746, 2130968747, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130969104, 2130969105, 2130969145, 2130969153, 2130969173, 2130969174, 2130969224, 2130969313, 2130969314, 2130969315, 2130969403, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412};
    public static final int[] idList26 = {16842752, 16842970, 2130969197, 2130969200, 2130969386};
    public static final int[] idList27 = {16842964, 2130968644, 2130968645};
    /**
     * idList28 contains no value from the larger band; its 16842960 also occurs in idList16 and
     * idList17, and its 16842994 in idList05.
     */
    public static final int[] idList28 = {16842960, 16842994, 16842995};
}
