/*
 * Holds int constants and int arrays of ids, with no methods; a caller reads one array and uses a
 * constant as a position in it. Each array lists its ids in strictly ascending order with no
 * repeats, and several ids recur across arrays at different positions. The constants run from 0 to
 * 61 with many repeated values. Nothing in the class ties a given constant to a given array, so
 * the caller must pair them.
 */
package app.launcher.model;

/**
 * Attribute id arrays and the index constants into them.
 */
public final class ResourceIds2 {

   /**
    * Each resourceIdNNN is a compile-time constant, so Java copies its value into any class that
    * reads it; a changed value takes effect there only after that class is recompiled. The values
    * are positions, not ids: more than twenty constants are 0, and 0 is in range for every array
    * below because none is empty.
    */
   public static final int resourceId001 = 4;

   public static final int resourceId002 = 38;

   public static final int resourceId003 = 2;

   /**
    * Any constant above 40, such as this 51, is past the last index of every array except
    * styleableIds25. The next largest array, styleableIds03, holds 41 entries, so its indices stop
    * at 40, and indexing it with 51 throws ArrayIndexOutOfBoundsException.
    */
   public static final int resourceId004 = 51;

   public static final int resourceId005 = 54;

   public static final int resourceId006 = 24;

   public static final int resourceId007 = 58;

   public static final int resourceId008 = 0;

   public static final int resourceId009 = 15;

   public static final int resourceId010 = 10;

   public static final int resourceId011 = 1;

   public static final int resourceId012 = 7;

   public static final int resourceId013 = 1;

   public static final int resourceId014 = 27;

   public static final int resourceId015 = 6;

   public static final int resourceId016 = 16;

   public static final int resourceId017 = 31;

   public static final int resourceId018 = 0;

   public static final int resourceId019 = 57;

   public static final int resourceId020 = 0;

   public static final int resourceId021 = 26;

   public static final int resourceId022 = 13;

   public static final int resourceId023 = 0;

   public static final int resourceId024 = 13;

   public static final int resourceId025 = 26;

   public static final int resourceId026 = 1;

   public static final int resourceId027 = 33;

   public static final int resourceId028 = 5;

   public static final int resourceId029 = 5;

   public static final int resourceId030 = 4;

   public static final int resourceId031 = 42;

   public static final int resourceId032 = 6;

   public static final int resourceId033 = 45;

   public static final int resourceId034 = 7;

   public static final int resourceId035 = 6;

   public static final int resourceId036 = 9;

   public static final int resourceId037 = 6;

   public static final int resourceId038 = 0;

   public static final int resourceId039 = 3;

   public static final int resourceId040 = 33;

   public static final int resourceId041 = 1;

   public static final int resourceId042 = 7;

   public static final int resourceId043 = 1;

   public static final int resourceId044 = 5;

   public static final int resourceId045 = 22;

   public static final int resourceId046 = 39;

   public static final int resourceId047 = 9;

   public static final int resourceId048 = 0;

   public static final int resourceId049 = 0;

   public static final int resourceId050 = 9;

   public static final int resourceId051 = 23;

   public static final int resourceId052 = 1;

   public static final int resourceId053 = 1;

   public static final int resourceId054 = 37;

   public static final int resourceId055 = 0;

   public static final int resourceId056 = 29;

   public static final int resourceId057 = 5;

   public static final int resourceId058 = 2;

   public static final int resourceId059 = 3;

   public static final int resourceId060 = 3;

   public static final int resourceId061 = 1;

   public static final int resourceId062 = 8;

   public static final int resourceId063 = 2;

   public static final int resourceId064 = 1;

   public static final int resourceId065 = 36;

   public static final int resourceId066 = 46;

   public static final int resourceId067 = 8;

   public static final int resourceId068 = 0;

   public static final int resourceId069 = 0;

   public static final int resourceId070 = 20;

   public static final int resourceId071 = 4;

   public static final int resourceId072 = 0;

   public static final int resourceId073 = 0;

   public static final int resourceId074 = 0;

   public static final int resourceId075 = 1;

   public static final int resourceId076 = 17;

   public static final int resourceId077 = 22;

   public static final int resourceId078 = 20;

   public static final int resourceId079 = 4;

   public static final int resourceId080 = 30;

   public static final int resourceId081 = 1;

   public static final int resourceId082 = 6;

   public static final int resourceId083 = 16;

   public static final int resourceId084 = 2;

   public static final int resourceId085 = 23;

   public static final int resourceId086 = 0;

   public static final int resourceId087 = 50;

   public static final int resourceId088 = 5;

   public static final int resourceId089 = 7;

   public static final int resourceId090 = 5;

   public static final int resourceId091 = 8;

   /**
    * At 61 this is the largest constant and equals the last index of styleableIds25, which holds
    * 62 ids. From 0 to 61, 52 and 53 are the only values no constant takes; in styleableIds25
    * those are the positions of 2130969267 and 2130969270.
    */
   public static final int resourceId092 = 61;

   public static final int resourceId093 = 3;

   public static final int resourceId094 = 31;

   public static final int resourceId095 = 19;

   public static final int resourceId096 = 7;

   public static final int resourceId097 = 32;

   public static final int resourceId098 = 43;

   public static final int resourceId099 = 15;

   public static final int resourceId100 = 12;

   public static final int resourceId101 = 29;

   public static final int resourceId102 = 0;

   public static final int resourceId103 = 1;

   public static final int resourceId104 = 38;

   public static final int resourceId105 = 6;

   public static final int resourceId106 = 14;

   public static final int resourceId107 = 44;

   public static final int resourceId108 = 10;

   public static final int resourceId109 = 15;

   public static final int resourceId110 = 14;

   public static final int resourceId111 = 2;

   public static final int resourceId112 = 4;

   public static final int resourceId113 = 8;

   public static final int resourceId114 = 6;

   public static final int resourceId115 = 32;

   public static final int resourceId116 = 21;

   public static final int resourceId117 = 27;

   public static final int resourceId118 = 9;

   public static final int resourceId119 = 48;

   public static final int resourceId120 = 12;

   public static final int resourceId121 = 25;

   public static final int resourceId122 = 34;

   public static final int resourceId123 = 7;

   public static final int resourceId124 = 10;

   public static final int resourceId125 = 0;

   public static final int resourceId126 = 4;

   public static final int resourceId127 = 1;

   public static final int resourceId128 = 18;

   public static final int resourceId129 = 30;

   public static final int resourceId130 = 60;

   public static final int resourceId131 = 4;

   public static final int resourceId132 = 2;

   public static final int resourceId133 = 8;

   public static final int resourceId134 = 2;

   public static final int resourceId135 = 7;

   public static final int resourceId136 = 3;

   public static final int resourceId137 = 9;

   public static final int resourceId138 = 47;

   public static final int resourceId139 = 5;

   public static final int resourceId140 = 8;

   public static final int resourceId141 = 0;

   public static final int resourceId142 = 0;

   public static final int resourceId143 = 35;

   public static final int resourceId144 = 0;

   public static final int resourceId145 = 36;

   public static final int resourceId146 = 3;

   public static final int resourceId147 = 1;

   public static final int resourceId148 = 28;

   public static final int resourceId149 = 59;

   public static final int resourceId150 = 6;

   public static final int resourceId151 = 6;

   public static final int resourceId152 = 11;

   public static final int resourceId153 = 12;

   public static final int resourceId154 = 13;

   public static final int resourceId155 = 1;

   public static final int resourceId156 = 2;

   public static final int resourceId157 = 3;

   public static final int resourceId158 = 9;

   public static final int resourceId159 = 12;

   public static final int resourceId160 = 3;

   public static final int resourceId161 = 18;

   public static final int resourceId162 = 4;

   public static final int resourceId163 = 16;

   public static final int resourceId164 = 2;

   public static final int resourceId165 = 40;

   public static final int resourceId166 = 9;

   public static final int resourceId167 = 12;

   public static final int resourceId168 = 0;

   public static final int resourceId169 = 8;

   public static final int resourceId170 = 35;

   public static final int resourceId171 = 15;

   public static final int resourceId172 = 1;

   public static final int resourceId173 = 20;

   public static final int resourceId174 = 49;

   public static final int resourceId175 = 1;

   public static final int resourceId176 = 8;

   public static final int resourceId177 = 0;

   public static final int resourceId178 = 1;

   public static final int resourceId179 = 8;

   public static final int resourceId180 = 0;

   public static final int resourceId181 = 2;

   public static final int resourceId182 = 6;

   public static final int resourceId183 = 41;

   public static final int resourceId184 = 6;

   public static final int resourceId185 = 28;

   public static final int resourceId186 = 40;

   public static final int resourceId187 = 4;

   public static final int resourceId188 = 0;

   public static final int resourceId189 = 1;

   public static final int resourceId190 = 5;

   public static final int resourceId191 = 16;

   public static final int resourceId192 = 5;

   public static final int resourceId193 = 7;

   public static final int resourceId194 = 3;

   public static final int resourceId195 = 25;

   public static final int resourceId196 = 7;

   public static final int resourceId197 = 3;

   public static final int resourceId198 = 11;

   public static final int resourceId199 = 11;

   public static final int resourceId200 = 19;

   public static final int resourceId201 = 10;

   public static final int resourceId202 = 2;

   public static final int resourceId203 = 0;

   public static final int resourceId204 = 14;

   public static final int resourceId205 = 5;

   public static final int resourceId206 = 7;

   public static final int resourceId207 = 56;

   public static final int resourceId208 = 0;

   public static final int resourceId209 = 10;

   public static final int resourceId210 = 4;

   public static final int resourceId211 = 17;

   public static final int resourceId212 = 2;

   public static final int resourceId213 = 9;

   public static final int resourceId214 = 2;

   public static final int resourceId215 = 24;

   public static final int resourceId216 = 39;

   public static final int resourceId217 = 1;

   public static final int resourceId218 = 55;

   public static final int resourceId219 = 11;

   public static final int resourceId220 = 14;

   public static final int resourceId221 = 4;

   public static final int resourceId222 = 34;

   public static final int resourceId223 = 19;

   public static final int resourceId224 = 21;

   public static final int resourceId225 = 3;

   public static final int resourceId226 = 2;

   public static final int resourceId227 = 1;

   public static final int resourceId228 = 10;

   public static final int resourceId229 = 5;

   public static final int resourceId230 = 11;

   /**
    * Ids sit in strictly ascending order without repeats. Inserting an id while keeping that order
    * moves every later id up one position, so any constant used as a position in that array must
    * move too. final fixes only the array reference: elements can still be written, and a write is
    * seen by every reader of the field.
    */
   public static final int[] styleableIds01 = {
		   2130969082, 2130969083
   };

   /**
    * Holds 13 entries, valid indices 0 to 12. Its last two ids, 2130969267 and 2130969270, recur
    * in five other arrays at other positions: 36 and 37 in styleableIds03, 13 and 14 in
    * styleableIds06, 17 and 18 in styleableIds11, 0 and 1 in styleableIds16, and 52 and 53 in
    * styleableIds25. A position found for an id in one array therefore cannot be reused in
    * another.
    */
   public static final int[] styleableIds02 = {
		   16843840, 2130968644, 2130968655, 2130968656, 
		   2130968657, 2130968658, 2130968659, 2130968661, 
		   2130968662, 2130968663, 2130968948, 2130969267, 
		   2130969270
   };

   /**
    * Holds 41 entries, valid indices 0 to 40. Its first id, 16842804, is also at index 0 of
    * styleableIds18 and styleableIds26.
    */
   public static final int[] styleableIds03 = {
		   16842804, 16842904, 16842923, 16843039, 
		   16843087, 16843237, 2130968709, 2130968710, 
		   2130968711, 2130968712, 2130968714, 2130968715, 
		   2130968716, 2130968718, 2130968719, 2130968720, 
		   2130968721, 2130968722, 2130968723, 2130968724, 
		   2130968729, 2130968730, 2130968731, 2130968733, 
		   2130968738, 2130968739, 2130968740, 2130968741, 
		   2130968742, 2130968743, 2130968744, 2130968879, 
		   2130968958, 2130968970, 2130968974, 2130969248, 
		   2130969267, 2130969270, 2130969274, 2130969381, 
		   2130969385
   };

   /**
    * Holds 7 entries, so only the constants 0 to 6 are in range here.
    */
   public static final int[] styleableIds04 = {
		   2130968708, 2130968725, 2130968726, 2130968727, 
		   2130969263, 2130969280, 2130969281
   };

   public static final int[] styleableIds05 = {
		   2130968653, 2130968654
   };

   /**
    * Holds 17 entries, indices 0 to 16. Its first id, 16842766, is also index 0 of styleableIds25.
    * Its second and third ids, 2130968644 and 2130968645, sit at 6 and 7 in styleableIds11 and at
    * 4 and 5 in styleableIds21.
    */
   public static final int[] styleableIds06 = {
		   16842766, 2130968644, 2130968645, 2130968664, 
		   2130968868, 2130968879, 2130968904, 2130968905, 
		   2130968958, 2130968968, 2130969148, 2130969230, 
		   2130969248, 2130969267, 2130969270, 2130969274, 
		   2130969440
   };

   /**
    * Its single entry is the same id as index 0 of styleableIds05, so 0 is the only index in
    * range.
    */
   public static final int[] styleableIds07 = {
		   2130968653
   };

   public static final int[] styleableIds08 = {
		   2130969005, 2130969088
   };

   public static final int[] styleableIds09 = {
		   16843017, 16843264, 2130968945
   };

   public static final int[] styleableIds10 = {
		   16843296
   };

   /**
    * Holds 21 entries, indices 0 to 20. The ids at indices 1 to 4, 16843191 to 16843194, are also
    * the first four entries of styleableIds13, one position lower there.
    */
   public static final int[] styleableIds11 = {
		   16842964, 16843191, 16843192, 16843193, 
		   16843194, 16843237, 2130968644, 2130968645, 
		   2130968802, 2130968868, 2130968969, 2130968971, 
		   2130968972, 2130968973, 2130968975, 2130968976, 
		   2130969248, 2130969267, 2130969270, 2130969309, 
		   2130969310
   };

   /**
    * Holds 9 entries, indices 0 to 8.
    */
   public static final int[] styleableIds12 = {
		   16843277, 2130968826, 2130968827, 2130968828, 
		   2130968829, 2130969237, 2130969466, 2130969467, 2130969468
   };

   public static final int[] styleableIds13 = {
		   16843191, 16843192, 16843193, 16843194, 
		   2130968989, 2130968998, 2130968999, 2130969006, 
		   2130969007, 2130969011
   };

   /**
    * styleableIds14 and styleableIds15 hold the same two ids in the same order but are separate
    * array objects. Comparing them with == gives false, Arrays.equals gives true, and writing an
    * element of one leaves the other unchanged.
    */
   public static final int[] styleableIds14 = {
		   2130968694, 2130969441
   };

   public static final int[] styleableIds15 = {
		   2130968694, 2130969441
   };

   /**
    * Holds exactly the pair 2130969267 and 2130969270, at indices 0 and 1.
    */
   public static final int[] styleableIds16 = {
		   2130969267, 2130969270
   };

   /**
    * Equals styleableIds18 with its first id removed, so each shared id is one position lower
    * here. For example, 2130969087 is index 1 in this array and index 2 in styleableIds18.
    */
   public static final int[] styleableIds17 = {
		   16844159, 2130969087
   };

   public static final int[] styleableIds18 = {
		   16842804, 16844159, 2130969087
   };

   public static final int[] styleableIds19 = {
		   2130968660
   };

   public static final int[] styleableIds20 = {
		   2130968797, 2130968798, 2130968799, 2130968800, 
		   2130968801, 2130968803, 2130968804, 2130968805, 
		   2130968806, 2130968807
   };

   public static final int[] styleableIds21 = {
		   16843039, 2130968608, 2130968620, 2130968641, 
		   2130968644, 2130968645, 2130968868, 2130969144
   };

   /**
    * Its one id, 2130969441, is also the last entry, index 1, of styleableIds14 and
    * styleableIds15.
    */
   public static final int[] styleableIds22 = {
		   2130969441
   };

   /**
    * Holds 16 entries, indices 0 to 15. Its first twelve ids are all below 16845000, more such ids
    * than any other array has; the last four are larger.
    */
   public static final int[] styleableIds23 = {
		   16842901, 16842902, 16842903, 16842904, 
		   16842906, 16842907, 16843105, 16843106, 
		   16843107, 16843108, 16843692, 16844165, 
		   2130968935, 2130968943, 2130969356, 2130969384
   };

   public static final int[] styleableIds24 = {
		   2130969382
   };

   /**
    * At 62 entries, indices 0 to 61, this is the largest array. It is the only array that every
    * constant in this class can index, since the constants top out at 61.
    */
   public static final int[] styleableIds25 = {
		   16842766, 16842906, 16843088, 2130968670, 
		   2130968671, 2130968672, 2130968673, 2130968674, 
		   2130968675, 2130968676, 2130968677, 2130968678, 
		   2130968679, 2130968680, 2130968808, 2130968809, 
		   2130968810, 2130968811, 2130968812, 2130968813, 
		   2130968871, 2130968872, 2130968873, 2130968874, 
		   2130968875, 2130968876, 2130968880, 2130968881, 
		   2130968882, 2130968883, 2130968884, 2130968885, 
		   2130968886, 2130968954, 2130968955, 2130968956, 
		   2130968957, 2130968961, 2130968962, 2130968963, 
		   2130968964, 2130969205, 2130969206, 2130969207, 
		   2130969208, 2130969209, 2130969218, 2130969219, 
		   2130969220, 2130969226, 2130969227, 2130969228, 
		   2130969267, 2130969270, 2130969295, 2130969296, 
		   2130969297, 2130969298, 2130969299, 2130969317, 
		   2130969318, 2130969319
   };

   /**
    * Holds 3 entries, indices 0 to 2. Its two later ids, 2130968877 and 2130968878, appear in no
    * other array here.
    */
   public static final int[] styleableIds26 = {
		   16842804, 2130968877, 2130968878
   };

}
