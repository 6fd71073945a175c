/* Stand-in for the native library feinsdriver, the project's finite element solver: loadAssetMgr
   copies the mesh asset into filesDir; garnotorDriver solves -u'' = 1, u = 0 at both ends, in 1D
   with linear elements on the mesh's nodes, each cell halved once a level, and writes
   poisson_out.txt and poisson.vtk into sdcardDir. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static char mesh[4096], outDir[4096];

JNIEXPORT jint JNICALL Java_org_garnotor_Garnotor_loadAssetMgr(JNIEnv *env, jclass cls, jobject mgr,
    jstring filesDir, jstring sdcardDir, jstring meshFile)
{
  if (!meshFile) return 1;
  jobject in = (*env)->CallObjectMethod(env, mgr, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, mgr),
      "open", "(Ljava/lang/String;)Ljava/io/InputStream;"), meshFile);
  if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return 2; }
  const char *f = (*env)->GetStringUTFChars(env, filesDir, 0), *s = (*env)->GetStringUTFChars(env, sdcardDir, 0),
      *n = (*env)->GetStringUTFChars(env, meshFile, 0);
  snprintf(mesh, sizeof mesh, "%s/%s", f, n);
  snprintf(outDir, sizeof outDir, "%s", s);
  (*env)->ReleaseStringUTFChars(env, filesDir, f);
  (*env)->ReleaseStringUTFChars(env, sdcardDir, s);
  (*env)->ReleaseStringUTFChars(env, meshFile, n);
  jclass ic = (*env)->GetObjectClass(env, in);
  jmethodID read = (*env)->GetMethodID(env, ic, "read", "([B)I");
  jbyteArray buf = (*env)->NewByteArray(env, 4096);
  jbyte c[4096];
  jint k;
  FILE *fp = fopen(mesh, "wb");
  while (fp && (k = (*env)->CallIntMethod(env, in, read, buf)) > 0) {
    (*env)->GetByteArrayRegion(env, buf, 0, k, c);
    fwrite(c, 1, k, fp);
  }
  (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, ic, "close", "()V"));
  return fp ? fclose(fp) : 3;
}

JNIEXPORT jint JNICALL Java_org_garnotor_Garnotor_garnotorDriver(JNIEnv *env, jobject self, jint level)
{
  FILE *f = fopen(mesh, "r");
  double x[4096], v, max = 0;
  int n = 0, i;
  while (f && n < 4096 && fscanf(f, "%lf", &v) == 1) x[n++] = v;
  if (f) fclose(f);
  if (n < 2 || level < 0) return 1;
  int r = 1 << level, m = (n - 1) * r;
  double *p = malloc((m + 1) * sizeof *p), *u = calloc(m + 1, sizeof *u), *c = calloc(m + 1, sizeof *c);
  for (i = 0; i < m; i++) p[i] = x[i / r] + (x[i / r + 1] - x[i / r]) * (i % r) / r;
  p[m] = x[n - 1];
  /* Thomas algorithm, row i: -u[i-1]/hl + (1/hl + 1/hr) u[i] - u[i+1]/hr = (hl + hr)/2 */
  for (i = 1; i < m; i++) {
    double hl = p[i] - p[i - 1], hr = p[i + 1] - p[i], w = 1 / hl + 1 / hr + c[i - 1] / hl;
    c[i] = -1 / hr / w;
    u[i] = ((hl + hr) / 2 + u[i - 1] / hl) / w;
  }
  for (i = m - 1; i > 0; i--) { u[i] -= c[i] * u[i + 1]; if (u[i] > max) max = u[i]; }
  char path[4200];
  snprintf(path, sizeof path, "%s/poisson_out.txt", outDir);
  FILE *o = fopen(path, "w");
  fprintf(o, "%d cells, %d unknowns, max u = %g\n", m, m - 1, max);
  fclose(o);
  snprintf(path, sizeof path, "%s/poisson.vtk", outDir);
  o = fopen(path, "w");
  fprintf(o, "# vtk DataFile Version 2.0\npoisson\nASCII\nDATASET POLYDATA\nPOINTS %d double\n", m + 1);
  for (i = 0; i <= m; i++) fprintf(o, "%g 0 0\n", p[i]);
  fprintf(o, "LINES %d %d\n", m, 3 * m);
  for (i = 0; i < m; i++) fprintf(o, "2 %d %d\n", i, i + 1);
  fprintf(o, "POINT_DATA %d\nSCALARS u double 1\nLOOKUP_TABLE default\n", m + 1);
  for (i = 0; i <= m; i++) fprintf(o, "%g\n", u[i]);
  fclose(o);
  free(p); free(u); free(c);
  return 0;
}
