/*
 * Declares static int constants and static int arrays, with no methods, so nothing here runs and
 * no call order applies. The int constants hold small values from 0 to 109, and many names share
 * the same value. Each array holds between 1 and 112 int values, and every array lists its values
 * in ascending order. A constant can serve as a position only in an array with more entries than
 * its value. The same array value sits at different positions in different arrays, so a position
 * that is right for one array can read another value in the next. All state is static and is seen
 * by every reader.
 */
package androidx.constraintlayout.widget;

/**
 * The class is final, so it cannot be extended, and it declares no constructor or method; its
 * whole content is the field data below, and it is used only by reading those fields.
 */
public final class DC3iErxguxEbNY8v {
   /**
    * Value 20 is shared with CaBYWC7b0YKl1, pWKWtB7EnfNRNRUnqQBh9po and zUghl6sTwum54V83hz. As a
    * position it fits qPVtN5ivG3zJFhFVkF5NzD, I9ReUKQjwV1MmLtTi, VTAKn4ColxfmlGgm and
    * Ksy8RIKKk9g5QRWqz1ccs. It does not fit rJnj06Kd6MqSQGgYtAbg47RaGY or
    * JMor5VENDQZ5ZopulLYujZyTSZw, whose 20 entries end at position 19.
    */
   public static final int A0Ey0Vn0UTdmj1IBd = 20;
   /**
    * Every field of this form is a compile-time constant, so javac copies its value into each
    * class that reads it; a changed number reaches other classes only once they are recompiled.
    * Its value of 76 is also held by OAusU8UHmadPfw.
    */
   public static final int A1XHKVhLeXIcD1htVWX1JhaE = 76;
   /**
    * Zero names the first slot, and that slot exists in every array here, even the single-entry
    * JLH2ProBlxBCf7I8i3Y6l. About twenty other names in this class also hold 0, so the value alone
    * never shows which name a caller used.
    */
   public static final int A6CUjnXIak7XHnTz45Wsq = 0;
   public static final int A9YliyCgYK5NUzu6RvMIqYbT = 13;
   public static final int AHaven0M5QJQYe = 14;
   public static final int APghZKqHOW = 56;
   public static final int AbHi6hoRXTNlhvc6ss = 63;
   public static final int AbcJ4rU9JM9LG3lnTBmUZWRmiE3Cn = 19;
   public static final int AfQcwz2M5aF8akJv9 = 86;
   /**
    * AgKto3O9648D holds 104, which is past the end of every array except qPVtN5ivG3zJFhFVkF5NzD
    * (110 entries) and VTAKn4ColxfmlGgm (112 entries). Reading position 104 of I9ReUKQjwV1MmLtTi,
    * which has 91 entries, throws ArrayIndexOutOfBoundsException.
    */
   public static final int AgKto3O9648D = 104;
   public static final int AnOhXO0dm9diqeO6OyIeq = 43;
   public static final int B0mdhX6Pk45jFxWjxpTqvuoZ5uh = 17;
   /**
    * This field and the next both hold 8. Each is its own constant, so changing one leaves the
    * other, and every caller that reads the other, untouched.
    */
   public static final int BSRXLXCzPBJk = 8;
   public static final int Bpa2a220hdIX6DmZG6A = 8;
   public static final int CEgplj3LGXYdIOl2BNim118z = 22;
   public static final int CGpiEwJxBLiGZuY = 16;
   public static final int CH6b5xnjIBXqou7Vvw6L = 66;
   public static final int CHsd55GU7N1aAnlOs = 3;
   public static final int CQoSwgIBvYhHm6tGtz6XN17xf2H = 1;
   public static final int CS1U5qTXZr9KTaUtx5TVcdUsBe = 59;
   public static final int CVabmANgxe17qMVCtQLOsCq = 105;
   public static final int CXAeV0Z3VlCeG7UthRq80CU5 = 6;
   public static final int CXLhVyVtNvTlNGK91y = 4;
   public static final int CaBYWC7b0YKl1 = 20;
   public static final int ClyCK2NAGZ6oWhwQoFG = 18;
   public static final int Cs2bD1Jgzh4n5nv9PTw8 = 73;
   public static final int D3jStLGSTJ0q682mdUZ = 88;
   public static final int D7nQpWi0a6vEO = 65;
   public static final int DA6qh4lZbfu = 9;
   public static final int DAo9G0WEPjPFgnoN = 13;
   public static final int DXNZVWK4gNgs99sAZ5aIAmeOQ = 7;
   public static final int DZOX6dUOSB4iabC2gbTLGb = 7;
   public static final int Dgz0TzbKjrBIiVFDVK5TZS3 = 2;
   public static final int DlF2oQ5faF = 47;
   public static final int Dm7QsBPwgHyPDFhAigHNmKh = 1;
   public static final int DutLBDCQLsk2mQpTIs = 21;
   public static final int DvJa2c5keAj8IyKTCvuLnnj = 72;
   /**
    * DxoMxk73q872IX holds 107. In qPVtN5ivG3zJFhFVkF5NzD that is the third slot from the end (110
    * − 3 = 107), which holds 2130969432. In VTAKn4ColxfmlGgm the same position reads 2130969167.
    */
   public static final int DxoMxk73q872IX = 107;
   public static final int E7kUwyaFdCDjS0aSVhKKUeq9IsBO = 58;
   public static final int EC1FY5QgoMzkAh9y5QmPEWDqMYj = 3;
   public static final int EFpKYp8q4vN948OjF37h9gME5 = 1;
   public static final int EGGNuvxBV7lZb4NCgaB = 2;
   public static final int Ee445hemHlERp5xamNf = 4;
   public static final int FOIOVKS8YAGObZ = 69;
   public static final int FRRQvbtEwgiYV9 = 7;
   public static final int FX0tr9jd1yqAXZNYY9J = 9;
   public static final int G7SEzQLpccwBA8qDfVXr7d = 98;
   public static final int G7vA2o34GGT5im4kFzWezvgJQf = 13;
   public static final int GBGsfGhFLI04df = 43;
   public static final int Gps4akNLotXYKqDu3wJ = 97;
   /**
    * HBWrZI6hFlwRY0Kk holds 91, which is exactly the length of I9ReUKQjwV1MmLtTi. It is therefore
    * one past that array's last valid position, 90, and it fits only the two longest arrays.
    */
   public static final int HBWrZI6hFlwRY0Kk = 91;
   public static final int HKVvcpCsqX9QSx2a2ib0c = 66;
   public static final int HMhINbKQqXEpitQ6MKtRN9ld = 8;
   public static final int HQrELYJxx3VAM9vJWUe = 87;
   public static final int HU6z80lYgSTDk1msJMt7wBs = 41;
   public static final int HX5ySr27fiGcLPiW6TnUK = 75;
   /**
    * HigG88UBm6HDOu and U1qaFXYGMLr4oDjOwq595ZhtWJ both hold 68, which equals the length of
    * Ksy8RIKKk9g5QRWqz1ccs. From 68 upward a constant fits only the three arrays of 110, 91 and
    * 112 entries.
    */
   public static final int HigG88UBm6HDOu = 68;
   public static final int HsydgxFiIaf29D10H = 89;
   public static final int HwQHgZMsyls06MEVNwjlLIyL = 61;
   public static final int Hwm6jHAyNN6hdY = 77;
   public static final int I2svnKdVHC1QVzP12i = 5;
   public static final int I41RrVtUfrwa21uAMOyodOraIqBg = 15;
   public static final int IBOAyZoBA6RS = 2;
   public static final int IEkHyk2Lf6PFQdeDAnYRXepWX = 11;
   public static final int IFMq0772wkLgl8bAFUxpoj7AR = 72;
   public static final int IOiwKB0UrLNVG58524M1JEcQY = 8;
   public static final int IPWYOvDKswBwtfLpi0bCnjXii5 = 62;
   public static final int IWemiqFDc3i6 = 92;
   public static final int IbWhQSmMD7i80Mhv9BMpRAcv1g = 30;
   public static final int JKfOz2u55UEUl8Z4ldUdJEgaVSJD = 16;
   public static final int JWwNVkHyd3PTwbcHQtV0Ami0nD3 = 24;
   public static final int Jbjr6tqSS73vjyuo3 = 80;
   public static final int JrCfBf2Iv6H2spFcET0A = 48;
   public static final int JsKg4pG3Q6KZGbY = 2;
   public static final int JsccNeZuTiaxPMCF27j1 = 9;
   public static final int K8R67vomXMk0OjjNtqlJVqXN76 = 0;
   public static final int KLpzKo4jwretLK = 1;
   public static final int KWv2z1iEUFOVpwQ = 8;
   public static final int Kh9i57qCfEpqdj6G7adDSkqRjj = 85;
   public static final int KpJ2w0ywVz = 4;
   public static final int KpME0y0dlRsy8jRzu = 6;
   public static final int LKHDMle7fI28D = 7;
   public static final int Lo1xWuHKpxALi7lAenRyqvyDfCXn = 0;
   public static final int Lpy4N6cqaA0fojsQ = 4;
   public static final int MDmoHydlRHsgVhKPYI2PF = 82;
   public static final int MHJ1dtg5fO9l = 94;
   public static final int MUbfV3kdTWfy7dr4Y = 25;
   public static final int MYtXPZJCN75YqXdb09kyV3gU = 6;
   /**
    * MintEPSEWghInpLQT0iukvJCSkVG holds 64, which still fits Ksy8RIKKk9g5QRWqz1ccs. At that
    * position that array holds 2130969147, the first value after its run ending in 2130969078 at
    * position 63.
    */
   public static final int MintEPSEWghInpLQT0iukvJCSkVG = 64;
   public static final int MxiNabVb40 = 7;
   public static final int N66H4MCXleRCxitdN = 4;
   public static final int NG401cL6vuzTfuiVF0 = 8;
   public static final int NnKjimRjJXh5qh7b0pL2vv = 29;
   public static final int NvDItz6tbP5AfpstYWBkgZ8hrM = 3;
   public static final int O5G2jYVTkgrRt4ugdLS7 = 1;
   public static final int OAusU8UHmadPfw = 76;
   public static final int OHCQuuhKuBs1iAMvRsKYXR5jre0QC = 10;
   public static final int OQs2UqkSZLXG9t5zwnPl4iTmphp = 5;
   public static final int OUzNClUEcc5FdxpFrN9pxO6e9 = 4;
   public static final int OZjPOo7c6Kulc9nWL7Q4yvz = 23;
   public static final int OcBiAQW3XcspEzE7BygpU4 = 11;
   public static final int Ot60IxC8BOOwQ4pZhjj = 9;
   public static final int P1s4Mu2Lnn4vyfj = 45;
   public static final int P2KsdVzvbNBsZb9MZNfkGn = 8;
   public static final int P4I7SEQeJru3M44CsG = 4;
   public static final int P54phB15M2HZvxTQjWmSb = 28;
   public static final int P6iXA1CnMsz8MJ5T = 90;
   public static final int PNk1tkqK6EWLGmjU = 28;
   public static final int PR1SBpr5GHBv0HakE1 = 27;
   public static final int PbKrL7goqIFXeV8DPkPc = 52;
   public static final int PbfRKL8BmepH1QXQhCN = 7;
   public static final int Pc9KDK9R8bIpzU1tS57ULvy = 9;
   public static final int PiAA2f57ctvCOi64hEBwSV7xW4sP = 77;
   /**
    * Q7Zj9aQEIG0OXHRg holds 108, which reads 2130969434 in qPVtN5ivG3zJFhFVkF5NzD but 2130969210
    * in VTAKn4ColxfmlGgm. The three extra values near the front of the longer array push this
    * entry two slots later.
    */
   public static final int Q7Zj9aQEIG0OXHRg = 108;
   public static final int QJNZAkebqV2zowXTwoW1zNyc = 81;
   public static final int QUoaQoTTpRM1Oytyt = 56;
   public static final int QbKsmqATTWDZpOM3Lwg9sFz = 18;
   public static final int QdtNgH3th0Tww = 16;
   public static final int QgFE3ZneSUd = 84;
   public static final int QgR2FQujsMrhfr3OyWmA6 = 17;
   public static final int QigkVV5c92Xy = 69;
   public static final int Qkxuupfw4aN9ILe0nHqem = 89;
   public static final int Qp8ndym0Cq8dYoHyL = 26;
   public static final int R7wtnKhz4nTRgS = 1;
   public static final int RCmP9cSYSJCAJZPwVeenJjRl = 55;
   public static final int RE29m0U61Zgk9FNr0BOhh1uE3V = 26;
   public static final int RMRh0ZTQ01t6PKjemtVzrrZMmo = 22;
   public static final int ROpdMJrfrMZ7YT23Us = 19;
   public static final int RSJ0D6VUcySVVY03NnVSm = 80;
   public static final int RThUmzR4tsSacYCnZDlf = 6;
   public static final int RgDOOPsmcan671uXI = 4;
   public static final int RmRm2QsyV1bAVcnQsIUmA5BUy = 14;
   public static final int RoVV33n6IeQ88lRDaCjxXmqXce4N = 12;
   public static final int RrPr9cOoOf3WZ9YiiPk784s6exhFY = 10;
   public static final int Rs9MuoIrjONxu1VxUXSdB = 85;
   public static final int RsV8ey1RFw9xK3PUoIFYUsT3uD = 12;
   public static final int RtIHotE6Zql = 14;
   public static final int S3HXoV9XvPvE = 70;
   public static final int SCBP50a2yVbWhGnEO7WCSmVg = 39;
   public static final int SPdvHyAhBwgDoHUR9VUQ = 23;
   public static final int STxOyxaAl5Kj = 0;
   public static final int SYg0Hk5BMC = 1;
   public static final int SaryWrGD5BTR26whKq7yd9X = 83;
   public static final int SbT8OE1iSlb801J = 70;
   public static final int SeKv1L7pfmRX = 58;
   public static final int SkPcn4RQc3MHXoz = 5;
   public static final int SrAFmxwzhDYhWa5 = 3;
   public static final int Stail5Qm2HqsvD3qd9BIGomz8z = 1;
   public static final int T2sXCAHozuTB7uByM589ld = 40;
   public static final int T5vy8wDX6mv0S2FD3ouN = 5;
   public static final int TB5eEwVYjMi = 7;
   public static final int TGewY44FBCr = 5;
   public static final int THHGGPUpAmneYLhb = 49;
   public static final int TJ7iaMhX0g = 82;
   public static final int TYtpB8nnRUwt6VqV16ZyX79fIP = 0;
   public static final int TbLodS9CdwRjXWsO4BM = 1;
   public static final int Tcldn9eAUJvH = 10;
   public static final int U1qaFXYGMLr4oDjOwq595ZhtWJ = 68;
   public static final int U2qrDaXZmxEbOQtXpl3Yjx = 3;
   public static final int UEe176QU46 = 0;
   public static final int UVJkkwy02wGEBUcmy87Hiw77lH2 = 12;
   public static final int Ue7QkOAIOUUXYGMpnz7E0 = 0;
   public static final int UqcUhhwAwOB3NMeSkRi7iAmF = 4;
   public static final int UzOq8slPWLrLqcpc7vdz = 53;
   public static final int V4F2JsASpVYXcQ = 79;
   public static final int VEJts7k6VNEkeL3OQsjEMn5BG2 = 6;
   public static final int VETN2mlAP8eyW9bAECLHj6ybj5 = 44;
   public static final int VItSid5eKIh = 11;
   public static final int VdEgTwn86iVUcbbejigb = 10;
   public static final int VhMhg89M1TiIc2fKrl5SsdsVc = 0;
   public static final int VkYMJu7lEq2cb = 6;
   public static final int WMNGEnSOXxkiLLY483FB = 1;
   public static final int WUbr48SuakMu8KXWC8ZyTjjxy = 19;
   public static final int Wao7PDKl2e9uopi = 2;
   public static final int WtcEOjm5MrHTNAixZNUA1ixu = 34;
   public static final int Wy7RbuDXURhd5xE991 = 49;
   public static final int Wz0aaZxdxflGRYLpfhtb = 71;
   public static final int X2XrpVuXG71VWbt = 2;
   public static final int XCR1F11aJQnK3J9O8rKfwyxtcqxR = 71;
   public static final int XEEj7uxhGVPJnJWqw5KxykdN9l = 22;
   public static final int XEu5jUQQ8e3V6Y7EF = 60;
   public static final int XHWEgZBPmgnlv = 2;
   /**
    * XI0WHVyoGPDLvtlr6w1 holds 100. Traced through the arrays, position 100 is 2130969076 in
    * qPVtN5ivG3zJFhFVkF5NzD and 2130969073 in VTAKn4ColxfmlGgm, and it is out of range everywhere
    * else.
    */
   public static final int XI0WHVyoGPDLvtlr6w1 = 100;
   public static final int XIG6HTKsj8w6wSWFHiTf7gUqBQU = 5;
   public static final int XJOG7sWxXrHj0S1VMfzO1jLi = 10;
   public static final int XLvNkQepdTdgqdyLS9755i9 = 8;
   public static final int XSRVrKR0vkRhygyhf = 36;
   public static final int XZNu1WbXXTln60y2u6GIlsCr = 27;
   public static final int XejezfIQ4ASq2mtRQ8A = 3;
   public static final int XpkRDLdLOrMapK3c = 64;
   public static final int YCY2LvKRm4od14umFocS0iZ = 9;
   public static final int YGGKKisuCaWQvSE = 51;
   public static final int YQZBMD4t0y9BsS6 = 6;
   public static final int YTnLhnKXbMC7yh = 0;
   public static final int YZtVhSWtvewlgw40Tyc3 = 6;
   public static final int Z7GIeB6tLgK = 57;
   public static final int Z7sZVSvwho = 7;
   public static final int ZLzPlc4dbSI5Hp1hZ5ILFrXZFAFA8 = 63;
   /**
    * aIj1Ib3ghL3 holds 4. That is the last position of the five-entry arrays, where it reads
    * 2130969245 in x913DSctr2aqOXEjfx and 2130969445 in QDNrXVl1Ep2cHiPqOaFf.
    */
   public static final int aIj1Ib3ghL3 = 4;
   /**
    * aLqZBT0KFzup holds 67, the last position of Ksy8RIKKk9g5QRWqz1ccs, where it reads 2130969156.
    * oZIoSz9TsxNPfMt4WA carries the same value.
    */
   public static final int aLqZBT0KFzup = 67;
   public static final int aWXS4OfoARDJPKGSlSFIWJwRjpni = 1;
   public static final int ad4zSTwzVxWH = 90;
   public static final int anh5GRaJCTOY7ojl8 = 57;
   public static final int b0Z9on957LFIX3j = 53;
   public static final int b2jPjBtz8YOkfMBbPo = 5;
   public static final int b41htwN5EDXOE7QQ7 = 62;
   public static final int b8kqXHxaFPZJM = 6;
   public static final int bMKS9CgsXa5njz = 0;
   public static final int bdm9VFowljEqBy7aniN = 8;
   public static final int brL2RcGdltXzGqN0X8V8fQR = 62;
   public static final int bwlsswCpr79vXKFbM1DN = 95;
   public static final int c4HHTrMCBLHt1ME = 93;
   public static final int c6LgKfFwOUbC7p1sJciEyuB = 99;
   public static final int c6lTI8y1IItoHR3Ah3gDGKKUPl3J = 5;
   public static final int cDFXqNz2vEBrblB = 55;
   public static final int cJx0lIGewAn9fTJWNT3dhY = 60;
   public static final int ccnHYiJqypX = 79;
   public static final int cseg4WoMi30vN5wpKhpVYfYCF6yJ = 19;
   public static final int cxyb6wvxMSgwViEQDzbXrokCb0ZZ = 16;
   /**
    * d228Wb3E7h holds 9. That is one past the end of lnTF23xHBbF (9 entries) but the last slot of
    * fXgLD8nfolyBfxUimW (10 entries), where it reads 2130969438.
    */
   public static final int d228Wb3E7h = 9;
   public static final int d2sKc8RpX26SSayrMtfOFCWrw4 = 25;
   public static final int d9Ngn8pQtkzt2O9xicfMSMZ = 28;
   public static final int dCiCWXqMMF3bPCR99VaC1sMR9ry = 13;
   public static final int dwQdV58EstzhkgWG52K = 50;
   public static final int dxhyMLqIk4CUn2ax2zWip2kOMS = 3;
   public static final int dzzvS6UKqmuxkWB1 = 74;
   public static final int e3WsYeuMaf7S = 4;
   public static final int eP21AbNm86bpd = 74;
   public static final int eViXWs355eX08LWCZSpw7kir8AEk = 44;
   public static final int ejNUJEOmouO3 = 0;
   public static final int ettbMu8XttWi3wtDEq = 75;
   public static final int f6Xh0WHW5X = 1;
   public static final int f9ZdijvOAo1oawxZK = 81;
   public static final int fBnwlp9cz6zoZ2 = 4;
   /**
    * fLJPVwzUVnxsDG holds 109, the largest value among these constants. It is the last position of
    * qPVtN5ivG3zJFhFVkF5NzD, where it reads 2130969445, while in VTAKn4ColxfmlGgm it reads
    * 2130969217.
    */
   public static final int fLJPVwzUVnxsDG = 109;
   public static final int fTfcLPfHHb1JVUSSSYjMhUORV = 3;
   public static final int fYFPPWfJN5VGGAh7XkmtUJofxCEDW = 40;
   public static final int frKgsbBVCgtSCUhTZYOTtJu7P = 86;
   public static final int fuSsozdKt0X4h71tn3tkpSX = 18;
   public static final int fxRXTsaLf7kGM3tD = 103;
   public static final int gmYk016XXw = 34;
   public static final int hLLAQoK1sOtvZSleFjq47f1z9IYgW = 4;
   public static final int hTTCtxlzI1yFkOZCLiRwUtU = 47;
   public static final int hjkvY6Go7AgV0LtccSdYlIYX4 = 65;
   public static final int hnClfhGvem = 3;
   public static final int htwSt53mIHEz3 = 18;
   public static final int hwIMzlmToTUPbOr = 5;
   public static final int hwmznQq3fo1bH2acT29AOwj = 23;
   public static final int iDRjaRhO79fmj0 = 8;
   public static final int iKNl0gzgAEKnJGQU = 32;
   public static final int ib9pX6NjKHI = 1;
   public static final int j3zjR1uGDr = 2;
   public static final int j5G57A6DNx4 = 10;
   public static final int jA1hW1R87cEQ6wGkjCAQWM1b2gp = 14;
   public static final int jFi0MI1ekHa7OQ5bXuv7O4PRBUzKA = 24;
   public static final int jH5BJS9XDEejKQa = 12;
   public static final int jXILK5qTfAc0sGPGpOGVNen4LWHk = 17;
   public static final int jq1k3Mh7WFEWoNk = 2;
   public static final int k4jwJL488hY = 24;
   public static final int k4mFnX2jxq5Usoc7 = 46;
   public static final int kA8deTPAVEy = 6;
   public static final int kCzcOdLPLSwk = 7;
   public static final int kFuqEtueJerst9C3q4tTeG = 15;
   public static final int kI7hZ4pN47Zsa = 59;
   /**
    * kQbyabwGa7PdpAlQ3dILD44 holds 10, the last slot of the eleven-entry arrays. There it reads
    * 16843840 in LGeCx8h2mCWCFS3nLmFMn and 2130969433 in cfARgdddymHJN6TJWF.
    */
   public static final int kQbyabwGa7PdpAlQ3dILD44 = 10;
   public static final int kUJM0KF6hMan9rk6AWlkCmatJPGQ = 54;
   public static final int kesewDP7Gp6mzXhECcx = 21;
   public static final int kjXBUjJWSnEhn0ECTQo7Uc8Il4 = 0;
   public static final int knZs2Zpz80e6pP2dnQDNLq0GNaeG = 59;
   public static final int kuxHOaWQ60mS = 42;
   public static final int lMt6xWJtH2do = 5;
   public static final int lSYTVu5C8Zi2EPtAStU = 3;
   public static final int lTzlpktC76 = 61;
   public static final int lUn6OmyEZWj57Xa13Ij9ng33gl3Zv = 0;
   public static final int ldM8rRPaR2EW90w4meFzop2ajeQz = 11;
   public static final int lu2ijDulaKn2Bi6 = 2;
   public static final int m3PI1sb1pb6jJM1JNHwY3f9qT = 4;
   public static final int mAUJVUyCqyY3 = 0;
   public static final int mRqVmQwWG0tv9ExNh8hCLE3glqSQc = 0;
   public static final int mT7LU3axSzotFIKAREi = 42;
   public static final int mZLSrJBQKg2Ko1Lebtr5 = 6;
   /**
    * mana64Yr8nHQe holds 2. The two-entry arrays AScSh1p7Wzy5dU3JWNd7, QOSfkl7FAHl7D63ZjO,
    * WjI8gqivYYu and bd52vuFBCQrUQb end at position 1, so 2 is out of range for each of them.
    */
   public static final int mana64Yr8nHQe = 2;
   public static final int miQ7nEPk2Xh1jV = 15;
   public static final int migTxNHrbT9hryOYvbjRL = 16;
   public static final int mjaMAD6h6RL4gpO7 = 19;
   public static final int n3Gy9qtKqMc = 58;
   public static final int n89l37Hd6bduIcsMdIcY7KD4 = 61;
   public static final int nDqRweZpUDRY3Kth53xW = 83;
   public static final int nGhLUlQRF5CmlwuwV69I7gOSltw = 9;
   public static final int nO2SFtcA3R9DWyKRzee = 46;
   public static final int nV6xNs3yfFiTD1epijEaq = 35;
   public static final int nWGQ4QKBm60zLqHSoRGG8fVUK = 5;
   public static final int nXRrPsRZfbfWAR6pRMYzERCX2R4 = 10;
   public static final int nd3KKdogOIKOjmIIPhRxA7rd1 = 38;
   public static final int nkQfDZvoBWOYt3Rp45 = 3;
   public static final int noKvlErfquZj4 = 21;
   public static final int o0aVzfK1OKrGSJ5DN2Gv4qPbnc = 37;
   public static final int oD6zCt4VmcWg = 9;
   public static final int oXcMw72NHnH7DhZ9a1 = 1;
   public static final int oZH33jh0Fl6AlKM4t673Dl = 87;
   public static final int oZIoSz9TsxNPfMt4WA = 67;
   public static final int odKmL7TdqDbx4FfQ = 78;
   public static final int ofik7PgMk4uxQ4VO4pS = 3;
   public static final int ohXYl9tcTfrRqvRqSYkAL = 13;
   public static final int or53kiKt1HKIYyPRu7SCCRw8t1 = 84;
   public static final int oyK8A7YeytO3AcD0jYBH099IpIdJ = 8;
   public static final int pAECUGwHb8RmAuMuzpxAh0c = 50;
   public static final int pWKWtB7EnfNRNRUnqQBh9po = 20;
   public static final int pa4R5rP1pPnuO97j6irFX = 10;
   public static final int q2wSSttfwYgutJeeImgvBsGjvwSCW = 0;
   public static final int qDplyMkICix = 27;
   public static final int qKy8D4fCpOzh = 4;
   public static final int qbqO6hjpU0L2Fz7 = 56;
   public static final int qcTuih3H5MPoAGA02xwlgUHAS8 = 1;
   public static final int qgKUmNEMEZhFMy5pcEvk4B = 0;
   public static final int qr7R996fONfB1x = 14;
   public static final int rZksTud2fV2LT06 = 3;
   public static final int rb2siMfa3oEjOvr = 0;
   public static final int rvJxKqvx91ONv14lIT5x8QvUf84x = 45;
   public static final int s6irId3HbXnBPUm6fZMfgdiDKF = 31;
   public static final int sAnQB1m6gjE4YM9rt2TEpp = 15;
   public static final int sJ7PgliL5K7L97JHohbGaPYp = 0;
   public static final int sMLvnxo3GyDtNlMBJt3JzKFGe61 = 1;
   public static final int sSDbTZVHWW4NH = 30;
   public static final int shAT1GKYo44KX0fv = 2;
   public static final int ssP6ahQlHgpCo8ge = 5;
   public static final int sy4sfocAohwEAl2 = 15;
   public static final int tAbYJssrbvd7qd6X = 11;
   public static final int tJgxPIR8aMZGZJ = 3;
   public static final int tPr7yvumuYazEpzVHaZxKbODQ4U = 3;
   public static final int tSYsBEVdNSCqbFgaBBJy7JrsOz = 1;
   /**
    * tSq5Bms1PrE9bXe holds 17, the last slot of QJH97pccJeoaChQCpsZkLTM (18 entries), which holds
    * 2130969434. rJnj06Kd6MqSQGgYtAbg47RaGY reads the same value at that position.
    */
   public static final int tSq5Bms1PrE9bXe = 17;
   public static final int td79mnpdDh0LmJhzNM8EjKjyzDRn = 6;
   public static final int tgcCwIbqtW4WKAXe = 0;
   public static final int toyDB1dDaqYIGnzo1SKRjZvyMurDW = 39;
   public static final int tubLKcJ49nlG04vuA = 9;
   public static final int uM24GKKyfOWfAFCeOHQpuTKpgaSx = 2;
   public static final int uPMCzObWTrCqX = 0;
   public static final int ueHhobVNUCiJWzC8WCl8LUX39B = 19;
   public static final int ufctaxu4ElxcO3txQY7mirKwlr = 2;
   public static final int uu7kDN30YLP3HvThTvIz = 13;
   public static final int v4GIUW3Wf55T5WQpO3PmRvPwfe8tz = 5;
   public static final int v6JlLZtwSgIIG7BpPqNUR = 88;
   public static final int vDqB1mxX6LLthnofh = 8;
   public static final int vS3TU58jN3k9CnCeiV6GbhqCssm = 29;
   public static final int vUisOZ5tiqh = 17;
   public static final int vcOpcNCzhNuw1VbhOENtcus = 1;
   public static final int vckv0zKbpQjcZ = 41;
   public static final int vdrDSbTieErtzw = 78;
   public static final int vfr6XAd2s6uYOyer = 7;
   public static final int vmCJfiOALEbHu1L6qCcmR9Bx1IhwA = 15;
   public static final int voppzcAV4GClefJ7N = 11;
   public static final int vrdZP0QrzEUcaPKiJ2XYpUIG7PeW = 63;
   public static final int w0SIdXfvKSqpqUHk0wEjx = 7;
   public static final int w47PePW7xaVVzA7NIgPIibwuIb1A = 48;
   public static final int wETTfblpkn9 = 57;
   public static final int wRUduyrELqD = 73;
   public static final int wSaS6ztDs8I0xTVpk = 51;
   public static final int wnN5Nf1pGTwfGBnmgeQlGD5r = 1;
   public static final int wueaa6SpHblKBNz6fIdE = 55;
   public static final int wxCgO68q9M = 17;
   public static final int x6CUbxeRSSRK8T = 7;
   public static final int xJuWqdMJDdvL = 18;
   public static final int xK1oPDEJgtHygxk0iZMD5x8YcQqR = 18;
   public static final int yIXzRIcTclzLW = 54;
   public static final int ymRHlzuxkMHd1e5U1wHaig9tP2O7P = 60;
   public static final int z6lWGcVmzwnOEqc3yP8 = 101;
   public static final int zUghl6sTwum54V83hz = 20;
   public static final int zYFh3dZRjZndQVzOe = 96;
   public static final int zaleiiRiCgiCcLLj = 102;
   /**
    * Holds 110 ascending values at positions 0 to 109, which covers the full range of the
    * constants above: 0 reads 16842948 and 109 reads 2130969445. Inserting a value anywhere but
    * the end moves every later position by one, and final fixes only the reference, so any write
    * to an element is seen by every reader.
    */
   public static final int[] qPVtN5ivG3zJFhFVkF5NzD = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968619, 2130968650, 2130968651, 2130968652, 2130968705, 2130968777, 2130968778, 2130968851, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969166, 2130969167, 2130969210, 2130969217, 2130969432, 2130969434, 2130969445};
   /**
    * Holds 91 entries at positions 0 to 90. 16843840 sits at position 13 here but at 26 in the
    * array above, because this array has fewer smaller values ahead of it. Constants of 91 and
    * above fall outside this array.
    */
   public static final int[] I9ReUKQjwV1MmLtTi = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968650, 2130968651, 2130968652, 2130968705, 2130968774, 2130968777, 2130968778, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130969020, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969081};
   /**
    * Holds 112 entries. Against qPVtN5ivG3zJFhFVkF5NzD it adds 16843189, 16843190 and 2130968835
    * and lacks 2130969445. From position 13 on the two arrays part ways: 16843551 sits at 13 there
    * and at 15 here.
    */
   public static final int[] VTAKn4ColxfmlGgm = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968619, 2130968650, 2130968651, 2130968652, 2130968705, 2130968777, 2130968778, 2130968835, 2130968851, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969166, 2130969167, 2130969210, 2130969217, 2130969432, 2130969434};
   /**
    * Holds 9 entries at positions 0 to 8. The run 2130968817 to 2130968822 fills positions 1 to 6,
    * and 2130968824 and 2130968825 follow, with 2130968823 absent.
    */
   public static final int[] lnTF23xHBbF = new int[]{2130968626, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968824, 2130968825};
   /**
    * Holds 18 entries. The ten consecutive values 16843551 to 16843560 fill positions 0 to 9, and
    * 16843840 sits at 11.
    */
   public static final int[] QJH97pccJeoaChQCpsZkLTM = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968816, 2130968946, 2130969166, 2130969168, 2130969432, 2130969434};
   /**
    * Holds 20 entries. Against QJH97pccJeoaChQCpsZkLTM it lacks 16843552 and 16843553, so position
    * 1 reads 16843554 here but 16843552 there. Its first 16 entries match
    * JMor5VENDQZ5ZopulLYujZyTSZw.
    */
   public static final int[] rJnj06Kd6MqSQGgYtAbg47RaGY = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968816, 2130968946, 2130969166, 2130969168, 2130969432, 2130969434, 2130969449, 2130969450, 2130969451, 2130969452};
   /**
    * Holds 12 entries, with 2130969212 to 2130969215 at positions 6 to 9 and 2130969432 last, at
    * 11.
    */
   public static final int[] vWUpY89tVF41f5OSWEGZtsLADjqU = new int[]{2130968816, 2130968851, 2130968946, 2130969012, 2130969168, 2130969210, 2130969212, 2130969213, 2130969214, 2130969215, 2130969282, 2130969432};
   /**
    * Position 16 reads 2130969448 here but 2130969449 in rJnj06Kd6MqSQGgYtAbg47RaGY. The last
    * position, 19, reads 2130969451 here and 2130969452 there, so the two arrays cannot share
    * constants past 15.
    */
   public static final int[] JMor5VENDQZ5ZopulLYujZyTSZw = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968816, 2130968946, 2130969166, 2130969168, 2130969432, 2130969434, 2130969448, 2130969449, 2130969450, 2130969451};
   /**
    * Holds 10 entries at positions 0 to 9, ending with the three consecutive values 2130969436 to
    * 2130969438.
    */
   public static final int[] fXgLD8nfolyBfxUimW = new int[]{2130968946, 2130969168, 2130969169, 2130969170, 2130969183, 2130969185, 2130969186, 2130969436, 2130969437, 2130969438};
   /**
    * Holds 68 entries at positions 0 to 67. Its run from 2130969028 to 2130969078 skips 2130969059
    * and 2130969070, so 2130969058 sits at 45 and 2130969060 follows at 46.
    */
   public static final int[] Ksy8RIKKk9g5QRWqz1ccs = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968650, 2130968651, 2130968652, 2130968705, 2130968777, 2130968778, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969147, 2130969151, 2130969154, 2130969156};
   /**
    * Holds 6 entries, with 2130968619 at position 0 and 2130969432 at 5.
    */
   public static final int[] grIJW32GuNTlHptGvR = new int[]{2130968619, 2130968851, 2130969165, 2130969167, 2130969210, 2130969432};
   /**
    * Holds two entries, so only positions 0 and 1 are valid.
    */
   public static final int[] AScSh1p7Wzy5dU3JWNd7 = new int[]{2130969184, 2130969187};
   /**
    * Holds 6 entries. 2130969020 sits at position 2 here and at 39 in I9ReUKQjwV1MmLtTi.
    */
   public static final int[] HWJTHgj5P7EBHE45k9tOA = new int[]{2130968622, 2130968815, 2130969020, 2130969163, 2130969166, 2130969275};
   /**
    * Holds two entries. 2130969021 sits at position 1 here and at 5 in cfARgdddymHJN6TJWF.
    */
   public static final int[] QOSfkl7FAHl7D63ZjO = new int[]{2130968830, 2130969021};
   /**
    * Holds two entries, at positions 0 and 1.
    */
   public static final int[] WjI8gqivYYu = new int[]{2130968737, 2130969352};
   /**
    * Holds 12 entries, with the consecutive values 2130969421 to 2130969423 at positions 9 to 11.
    */
   public static final int[] JtXK80dWkPMvCBP6Ig = new int[]{2130968844, 2130968849, 2130968850, 2130969086, 2130969143, 2130969150, 2130969171, 2130969177, 2130969188, 2130969421, 2130969422, 2130969423};
   /**
    * Holds 5 entries. Its last value, 2130969445 at position 4, is also the last value of
    * qPVtN5ivG3zJFhFVkF5NzD, at 109.
    */
   public static final int[] QDNrXVl1Ep2cHiPqOaFf = new int[]{16842972, 16843551, 2130969059, 2130969166, 2130969445};
   /**
    * Holds two entries. 2130968779, at position 1 here, is also the first entry of
    * x913DSctr2aqOXEjfx.
    */
   public static final int[] bd52vuFBCQrUQb = new int[]{16842960, 2130968779};
   /**
    * Holds a single entry, so 0 is its only valid position, and reading it at any other constant's
    * value throws ArrayIndexOutOfBoundsException.
    */
   public static final int[] JLH2ProBlxBCf7I8i3Y6l = new int[]{2130968832};
   /**
    * Holds 11 entries, equal to positions 1 to 11 of QJH97pccJeoaChQCpsZkLTM. Each value therefore
    * sits one slot earlier here, for example 16843840 at 10 here and at 11 there.
    */
   public static final int[] LGeCx8h2mCWCFS3nLmFMn = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
   /**
    * Holds 11 entries, starting with 16842960 at position 0 and ending with 2130969433 at 10.
    */
   public static final int[] cfARgdddymHJN6TJWF = new int[]{16842960, 2130968633, 2130968775, 2130968776, 2130968864, 2130969021, 2130969164, 2130969210, 2130969294, 2130969431, 2130969433};
   /**
    * Holds 5 entries: 2130968779 at position 0, then the consecutive run 2130969242 to 2130969245
    * at positions 1 to 4.
    */
   public static final int[] x913DSctr2aqOXEjfx = new int[]{2130968779, 2130969242, 2130969243, 2130969244, 2130969245};
}
