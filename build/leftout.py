#!/usr/bin/env python3
"""Finds the largest set of the app's sources that compiles today and writes the rest, each with its
first compile error, into pom.xml's list of left-out files. Usage: build/leftout.py [--dry]
Loop: kotlinc over the kept .kt (with the kept .java as declarations), drop .kt files with errors;
javac over the kept .java, drop files with errors; until both are clean."""
import os, re, subprocess, sys, tempfile, glob, shutil
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
R = os.path.expanduser('~/.m2/repository'); T = 'build/target'
CP = [f'{R}/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar', f'{T}/android-libs.jar']
for line in open('build/jars.txt'):
    if line.strip():
        g, a, v = line.strip().split(':'); CP.append(f"{R}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.jar")
KV = '1.9.24'; K = f'{R}/org/jetbrains/kotlin'
KCP = ':'.join([f'{K}/kotlin-compiler-embeddable/{KV}/kotlin-compiler-embeddable-{KV}.jar', f'{K}/kotlin-stdlib/{KV}/kotlin-stdlib-{KV}.jar',
    f'{K}/kotlin-script-runtime/{KV}/kotlin-script-runtime-{KV}.jar', f'{K}/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
    f'{K}/kotlin-daemon-embeddable/{KV}/kotlin-daemon-embeddable-{KV}.jar',
    f'{R}/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar', f'{R}/org/jetbrains/annotations/13.0/annotations-13.0.jar'])
work = tempfile.mkdtemp(prefix='select.')
gen = f'{work}/gen'; os.makedirs(gen)
r = subprocess.run(['bash', '-c', f'S=""; for d in {T}/res/*; do S="$S -S $d"; done; aapt package -f -m -J {gen} -M src/main/AndroidManifest.xml -S src/main/res $S --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(paste -sd: {T}/packages.txt)" 2>&1 | grep -v "nothing matches overlay"'], capture_output=True, text=True)
if 'error' in r.stdout.lower():
    print(r.stdout); sys.exit('aapt failed')
genfiles = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs]
stubs = [os.path.join(d, f) for d, _, fs in os.walk('stubs/src') for f in fs if f.endswith(('.java', '.kt'))]
srcs = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/main/java') for f in fs
              if f.endswith(('.java', '.kt')) and not f.endswith('$$ARouter$$Autowired.java'))
kept = set(srcs); reason = {}
# Who names whom: a file names a dropped class when it holds the class's simple name and sees its package
# (same package, an import of the class or of its package, or the full name). Files that name a dropped file
# are dropped with it, which saves a compile round for each step of a chain.
TOK = re.compile(r'[A-Za-z_][A-Za-z0-9_]*')
info = {}
def scan(f):
    if f not in info:
        text = open(f, encoding='utf-8', errors='replace').read()
        m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
        imps = set(re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+(?:\.\*)?)', text, re.M))
        info[f] = (m.group(1) if m else '', imps, set(TOK.findall(text)), text)
    return info[f]
def cls_of(f):
    pkg = scan(f)[0]; name = os.path.basename(f).rsplit('.', 1)[0]
    return pkg, name
def closure(dropped):
    by_name = {}
    for d in dropped:
        pkg, name = cls_of(d); by_name.setdefault(name, []).append(pkg)
    more = {}
    for f in list(kept):
        pkg, imps, toks, text = scan(f)
        for name in by_name.keys() & toks:
            for dp in by_name[name]:
                if dp == pkg or f'{dp}.{name}' in imps or f'{dp}.*' in imps or f'{dp}.{name}' in text \
                        or any(i.startswith(f'{dp}.{name}.') for i in imps):
                    more[f] = f'names left-out {dp}.{name}'; break
            if f in more: break
    return more
ERR = re.compile(r'^((?:src/main/java|stubs/src)/\S+?\.(?:java|kt)):(\d+)(?::\d+)?: error: (.*)$')
def run(cmd):
    return subprocess.run(cmd, capture_output=True, text=True).stdout + subprocess.run(['true']).stdout
def errors(out):
    bad = {}
    lines = out.splitlines()
    for i, line in enumerate(lines):
        m = ERR.match(line)
        if m and m.group(1) not in bad:
            sym = next((l.strip() for l in lines[i + 1:i + 4] if l.strip().startswith('symbol:')), '')
            bad[m.group(1)] = f'{m.group(2)}: {m.group(3)} {sym}'.strip()[:150]
    return bad
it = 0
need_kotlin = True
while True:
    it += 1
    kept = {f for f in kept if os.path.exists(f)}; srcs = [f for f in srcs if os.path.exists(f)]
    kts = sorted(f for f in kept if f.endswith('.kt')); javas = sorted(f for f in kept if f.endswith('.java'))
    ktout = f'{work}/kt'
    if need_kotlin:
        shutil.rmtree(ktout, ignore_errors=True); os.makedirs(ktout)
    if kts and need_kotlin:
        p = subprocess.run(['java', '-cp', KCP, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-nowarn', '-Xnullability-annotations=@android.annotation:ignore', '-no-stdlib', '-no-reflect',
                            '-jvm-target', '1.8', '-cp', ':'.join(CP), '-d', ktout] + kts + javas + stubs + genfiles, capture_output=True, text=True)
        bad = errors(p.stdout + p.stderr)
        if p.returncode != 0 and not bad:
            print((p.stdout + p.stderr)[-3000:]); sys.exit('kotlinc failed without a file error')
        bad = {f: e for f, e in bad.items() if f in kept}
        if bad:
            for f, e in bad.items(): reason[f] = e; kept.discard(f)
            wave = dict(bad)
            while wave:
                wave = closure(wave)
                for f, e in wave.items(): reason[f] = e; kept.discard(f)
                bad.update(wave)
            print(f'round {it}: kotlin drops {len(bad)}', flush=True); continue
    open(f'{work}/java.txt', 'w').write('\n'.join(javas + [s for s in stubs if s.endswith('.java')] + [g for g in genfiles if g.endswith('.java')]))
    cls = f'{work}/cls'; shutil.rmtree(cls, ignore_errors=True); os.makedirs(cls)
    p = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-encoding', 'UTF-8', '-d', cls,
                        '-cp', ':'.join(CP + [ktout]), f'@{work}/java.txt'], capture_output=True, text=True)
    bad = errors(p.stdout + p.stderr)
    stubbad = [f for f in bad if f.startswith('stubs/')]
    if stubbad:
        print('errors in stubs/:', stubbad[:10]); sys.exit(1)
    if p.returncode != 0 and not bad:
        print((p.stdout + p.stderr)[-3000:]); sys.exit('javac failed without a file error')
    if not bad:
        break
    for f, e in bad.items(): reason[f] = e; kept.discard(f)
    wave = dict(bad)
    while wave:
        wave = closure(wave)
        for f, e in wave.items(): reason[f] = e; kept.discard(f)
        bad.update(wave)
    # Kotlin again only when a kept .kt file names a class of a dropped .java file
    names = {os.path.basename(f)[:-5] for f in bad}
    pat = re.compile(r'\b(' + '|'.join(map(re.escape, names)) + r')\b')
    need_kotlin = any(pat.search(open(k, encoding='utf-8', errors='replace').read()) for k in kept if k.endswith('.kt'))
    print(f'round {it}: javac drops {len(bad)}, {len(kept)} kept', flush=True)
# Tests: a test file that does not compile against what is built (it tests a file left out) is left out too.
tests = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/test/java') for f in fs if f.endswith('.java'))
test_left = {}
if tests:
    cpf = f'{work}/testcp.txt'
    subprocess.run(['mvn', '-q', '-o', '-B', '-f', 'app.xml', 'dependency:build-classpath', '-Dmdep.includeScope=test',
                    f'-Dmdep.outputFile={cpf}'], capture_output=True, text=True)
    tcp = open(cpf).read().strip() if os.path.exists(cpf) else ''
    if not tcp:
        sys.exit('no test class path (run mvn install once)')
    tkept = set(tests)
    while tkept:
        tcls = f'{work}/tcls'; shutil.rmtree(tcls, ignore_errors=True); os.makedirs(tcls)
        p = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-d', tcls,
                            '-cp', ':'.join([cls, ktout, tcp, 'stubs/backend/target/classes'])] + sorted(tkept), capture_output=True, text=True)
        tbad = {}
        for line in (p.stdout + p.stderr).splitlines():
            m = re.match(r'^(src/test/java/\S+?\.java):(\d+): error: (.*)$', line)
            if m and m.group(1) not in tbad:
                tbad[m.group(1)] = f'{m.group(2)}: {m.group(3)}'[:150]
        if not tbad:
            break
        test_left.update(tbad); tkept -= set(tbad)
    print(f'tests: kept {len(tkept)} of {len(tests)}')
left = sorted(f for f in set(srcs) - kept if os.path.exists(f))
print(f'kept {len(kept)} of {len(srcs)}; left out {len(left)}')
lines = []
for f in left:
    rel = f[len('src/main/java/'):]
    e = reason[f].replace('--', '- -').replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')
    lines.append(f'                      <exclude name="{rel}"/> <!-- {e} -->')
tlines = []
for f, e in sorted(test_left.items()):
    e = e.replace('--', '- -').replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')
    tlines.append(f'            <testExclude>{f[len("src/test/java/"):]}</testExclude> <!-- {e} -->')
if '--dry' not in sys.argv:
    pom = open('pom.xml').read()
    a = pom.index('<!-- BEGIN left-out files'); a = pom.index('\n', a) + 1
    b = pom.index('                      <!-- END left-out files')
    pom = pom[:a] + ''.join(l + '\n' for l in lines) + pom[b:]
    a = pom.index('<!-- BEGIN left-out tests'); a = pom.index('\n', a) + 1
    b = pom.index('            <!-- END left-out tests')
    pom = pom[:a] + ''.join(l + '\n' for l in tlines) + pom[b:]
    open('pom.xml', 'w').write(pom)
shutil.rmtree(work, ignore_errors=True)
