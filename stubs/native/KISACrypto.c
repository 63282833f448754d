/* Stand-in for the native KISA SEED library that util/SEED loads with System.loadLibrary("KISACrypto").
   The cipher itself runs in org.kisa.SEEDCBC (stubs/), which hands on to Bouncy Castle's SEED engine,
   so this library only has to exist and load. */
int kisacrypto_standin;
