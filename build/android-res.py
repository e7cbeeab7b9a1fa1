#!/usr/bin/env python3
"""Build step: puts the AARs' classes on the class path and runs Debian's aapt.

Each AAR that maven-dependency-plugin copied into target/aar is unpacked; its classes.jar goes
into target/classes (cube-sdk's loadmore classes left out: stubs/ replaces them), its res/ is
handed to aapt with its manifest package in --extra-packages so that the library gets its R.
aapt writes R into target/generated-sources/r and the packaged resources into
target/citicfuturecity.ap_ that Robolectric reads; then it compiles R.
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LEFT_OUT = ('in/srain/cube/views/loadmore/',)


def main(base):
    target = os.path.join(base, 'target')
    classes = os.path.join(target, 'classes')
    res_dirs, packages = [], []
    aar_dir = os.path.join(target, 'aar')
    for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        if not name.endswith('.aar'):
            continue
        out = os.path.join(target, 'aar-unpacked', name[:-4])
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            aar.extractall(out)
        jar = os.path.join(out, 'classes.jar')
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                for entry in j.namelist():
                    if entry.endswith('.class') and not entry.startswith(LEFT_OUT):
                        j.extract(entry, classes)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(base, 'src', 'main', 'res'),
           '-I', FRAMEWORK, '-J', gen, '-F', os.path.join(target, 'citicfuturecity.ap_')]
    for res in res_dirs:
        cmd += ['-S', res]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    if subprocess.call(cmd):
        return 1
    # The first commit's R files stand in src/main/java, kept out of the compile by name, so aapt's
    # R (one per package) is compiled here, straight into target/classes.
    r_files = sorted(os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f == 'R.java')
    # javac inlines R's constants, and Maven doesn't see R (not a source root) change: when it
    # changes, the compiled classes go, so that all are compiled again against the new ids.
    digest = hashlib.sha1(b''.join(open(f, 'rb').read() for f in r_files)).hexdigest()
    stamp = os.path.join(target, 'r.sha1')
    if not os.path.exists(stamp) or open(stamp).read() != digest:
        shutil.rmtree(os.path.join(classes, 'com', 'garretor'), ignore_errors=True)
        shutil.rmtree(os.path.join(target, 'test-classes'), ignore_errors=True)
        with open(stamp, 'w') as out:
            out.write(digest)
    return subprocess.call(['javac', '-nowarn', '--release', '17', '-encoding', 'UTF-8',
                            '-d', classes] + r_files)


if __name__ == '__main__':
    sys.exit(main(sys.argv[1] if len(sys.argv) > 1 else '.'))
