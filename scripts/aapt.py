#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Maven copies every AAR into target/aars/. This script
1. unzips each AAR into target/aars/<artifact>/ and its classes.jar into target/classes, so javac and surefire see the library classes;
2. copies each AAR's res/ into target/aar-res/<artifact>/, rewritten so that Debian's aapt v1 reads it;
3. merges the <application> entries and permissions of each AAR's manifest into target/AndroidManifest.xml, as the
   Android build's manifest merger does (Firebase, WorkManager and androidx.startup register themselves there);
4. runs aapt once over src/main/res and every AAR res, writing R.java (the app's, the splash SDK's and each
   library's) into target/generated-sources/r and the resource package target/resources.ap_ for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base = sys.argv[1] if len(sys.argv) > 1 else '.'
target = sys.argv[2] if len(sys.argv) > 2 else os.path.join(base, 'target')
aars = os.path.join(target, 'aars')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.priberia.buzz_car.prod'
EXTRA = ['com.priberia.splash_sdk']


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def put_macros(text, macros):
    return re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)


def rewrite_values(text):
    text = MACRO.sub('', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        return re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def api_level(folder):
    m = re.search(r'-v(\d+)', folder)
    return int(m.group(1)) if m else 0


def copy_res(src, dst):
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith('values'):
            for name in os.listdir(os.path.join(src, folder)):
                macros.update(MACRO.findall(open(os.path.join(src, folder, name), encoding='utf-8').read()))
    for folder in sorted(os.listdir(src)):
        if api_level(folder) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if not name.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            text = open(s, encoding='utf-8').read()
            text = rewrite_values(text) if folder.startswith('values') else text.replace('"@id/', '"@+id/')
            text = put_macros(text, macros)
            open(d, 'w', encoding='utf-8').write(text)


ANDROID = '{http://schemas.android.com/apk/res/android}'


def merge_manifests(app_manifest, libraries, out):
    ET.register_namespace('android', ANDROID[1:-1])
    ET.register_namespace('tools', 'http://schemas.android.com/tools')
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    package = root.get('package')
    app = root.find('application')
    names = {(e.tag, e.get(ANDROID + 'name')): e for e in list(root) + list(app)}
    for manifest in libraries:
        lib = ET.fromstring(open(manifest, encoding='utf-8').read().replace('${applicationId}', package))
        for e in lib.findall('uses-permission'):
            if (e.tag, e.get(ANDROID + 'name')) not in names:
                names[(e.tag, e.get(ANDROID + 'name'))] = e
                root.insert(list(root).index(app), e)
        for e in lib.find('application') if lib.find('application') is not None else []:
            key = (e.tag, e.get(ANDROID + 'name'))
            if key in names:
                names[key].extend(c for c in e if c.tag == 'meta-data')
            else:
                names[key] = e
                app.append(e)
    tree.write(out, encoding='utf-8', xml_declaration=True)


def main():
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    shutil.rmtree(os.path.join(target, 'aar-res'), ignore_errors=True)
    res_dirs, packages, manifests = [], [], []
    for aar in sorted(f[:-4] for f in os.listdir(aars) if f.endswith('.aar')):
        root = os.path.join(aars, aar)
        if not os.path.isdir(root):
            with zipfile.ZipFile(root + '.aar') as z:
                z.extractall(root)
        jar = os.path.join(root, 'classes.jar')
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        manifest = os.path.join(root, 'AndroidManifest.xml')
        if os.path.exists(manifest):
            manifests.append(manifest)
        res = os.path.join(root, 'res')
        if os.path.exists(manifest) and os.path.isdir(res) and os.listdir(res):
            package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
            dst = os.path.join(target, 'aar-res', aar)
            copy_res(res, dst)
            res_dirs.append(dst)
            packages.append(package)
    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    merged = os.path.join(target, 'AndroidManifest.xml')
    merge_manifests(os.path.join(base, 'src/main/AndroidManifest.xml'), manifests, merged)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', merged,
           '-S', os.path.join(base, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(os.path.join(base, 'src/main/assets')):
        cmd += ['-A', os.path.join(base, 'src/main/assets')]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
            '--custom-package', APP_PACKAGE, '--extra-packages', ':'.join(EXTRA + packages)]
    subprocess.run(cmd, check=True)


if __name__ == '__main__':
    main()
