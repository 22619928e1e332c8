"""Compiles the app's resources with Debian's aapt (v1): called by the pom in generate-sources.

1. rewrites the unpacked AAR resources (target/aar/*/res), written for aapt2, into a form aapt accepts;
2. writes src/main/res/values/public.xml, pinning every resource the app ships to the id that the
   first commit's R$*.java gives it (only resources that exist: aapt refuses the others);
3. runs aapt: target/resources.ap_ and R.java for the app, every AAR package with resources and the
   SDK packages whose R is the app's (com.solralin.ad.core, com.solralin.config).
"""
import glob, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/zenrilio/findphone/notouch')
SDK_PACKAGES = ['com.solralin.ad.core', 'com.solralin.config']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="android:(lStar)"\s*/>', r'<attr name="android_\1" format="float"/>', text)
    text = re.sub(r'<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)

    def dedupe(m):
        seen = set()

        def one(a):
            if a.group(1) in seen:
                return ''
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r'<attr name="([^"]+)"[^>]*/>', one, m.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


def fix_aar_res(res_dirs):
    for root in res_dirs:
        for dp, _, fs in os.walk(root):
            for f in fs:
                if not f.endswith('.xml'):
                    continue
                p = os.path.join(dp, f)
                t = open(p, encoding='utf-8').read()
                n = fix_values(t) if '/values' in dp else t.replace('"@id/', '"@+id/')
                if n != t:
                    open(p, 'w', encoding='utf-8').write(n)


def declared(res_dirs):
    """(type, R field name) -> resource name, for every resource the given res folders hold."""
    out = {}
    for root in res_dirs:
        for dp, _, fs in os.walk(root):
            folder = os.path.basename(dp).split('-')[0]
            for f in fs:
                if f == 'public.xml':
                    continue
                p = os.path.join(dp, f)
                text = open(p, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
                if folder == 'values':
                    for m in re.finditer(r'<(\w+(?:-\w+)?)\s+(?:type="(\w+)"\s+)?name="([^"]+)"(?:\s+type="(\w+)")?', text):
                        tag, t1, name, t2 = m.groups()
                        rtype = t1 or t2 or {'string-array': 'array', 'integer-array': 'array',
                                             'declare-styleable': None, 'public': None, 'item': None,
                                             'eat-comment': None}.get(tag, tag)
                        if rtype and ':' not in name and (root == RES or rtype != 'id'):
                            out[(rtype, name.replace('.', '_'))] = name
                elif root == RES or folder in ('layout', 'menu', 'xml', 'drawable', 'mipmap', 'font'):
                    if folder and folder != 'values':
                        out[(folder, os.path.splitext(f.split('.9.')[0])[0])] = os.path.splitext(f.split('.9.')[0])[0]
                for m in re.finditer(r'"@\+id/([^"]+)"', text if root == RES else ''):
                    out[('id', m.group(1))] = m.group(1)
    return out


def write_public(res_dirs):
    have = declared(res_dirs)
    lines = []
    for rfile in sorted(glob.glob(os.path.join(R_JAVA, 'R$*.java'))):
        rtype = rfile.rsplit('$', 1)[1][:-5]
        if rtype in ('styleable', 'attr'):  # aapt wants attr as the first type, not R$attr's 0x03
            continue
        for name, num in re.findall(r'public static int (\w+) = (\d+);', open(rfile).read()):
            if (rtype, name) in have:
                lines.append(f'    <public type="{rtype}" name="{have[(rtype, name)]}" id="0x{int(num):08x}"/>')
    text = ('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/android_res.py: each resource the app ships, at the id '
            'that the first commit\'s R$*.java gives it. -->\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
    path = os.path.join(RES, 'values/public.xml')
    if not os.path.exists(path) or open(path).read() != text:
        open(path, 'w').write(text)


def main():
    aars = sorted(d for d in glob.glob(os.path.join(TARGET, 'aar/*')) if os.path.isdir(d))
    aar_res = [os.path.join(d, 'res') for d in aars if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res'))]
    fix_aar_res(aar_res)
    packages = list(SDK_PACKAGES)
    for d in aars:
        if os.path.join(d, 'res') in aar_res:
            m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read())
            if m and m.group(1) not in packages:
                packages.append(m.group(1))
    write_public([RES] + aar_res)
    gen = os.path.join(TARGET, 'generated-sources/r')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-S', RES]
    for r in aar_res:
        cmd += ['-S', r]
    if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
        cmd += ['-A', os.path.join(ROOT, 'src/main/assets')]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--extra-packages', ':'.join(packages), '-F', os.path.join(TARGET, 'resources.ap_')]
    sys.exit(subprocess.run(cmd).returncode)


if __name__ == '__main__':
    main()
