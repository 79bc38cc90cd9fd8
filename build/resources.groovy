// Build step (gmavenplus, phase initialize): puts each AAR dependency's classes on the class path
// and builds the resource table and the R classes with Debian's aapt 1.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def resDirs = []
def packages = []

// aapt 1 (API 29) can't read some newer library resources: rewrite the unpacked copies.
def fixRes = { File res ->
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                .replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                .replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                .replaceAll(/\s*<attr name="android:lStar"[^>]*\/>/, '')
                .replaceAll(/\s+android:lStar="[^"]*"/, '')
        if (fixed != text) f.setText(fixed, 'UTF-8')
    }
}

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def name = "${a.groupId}-${a.artifactId}-${a.version}"
    def dir = new File(aars, name)
    def jar = new File(aars, name + '.jar')
    if (!jar.exists()) {
        dir.deleteDir()
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                def out = new File(dir, e.name)
                if (e.isDirectory()) { out.mkdirs(); return }
                out.parentFile.mkdirs()
                out.withOutputStream { o -> o << zip.getInputStream(e) }
            }
        }
        def seen = [] as Set
        new ZipOutputStream(new FileOutputStream(jar)).withCloseable { out ->
            def parts = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
            parts.findAll { it.exists() }.each { part ->
                new ZipFile(part).withCloseable { zip ->
                    zip.entries().findAll { !it.isDirectory() && seen.add(it.name) }.each { e ->
                        out.putNextEntry(new ZipEntry(e.name))
                        out << zip.getInputStream(e)
                        out.closeEntry()
                    }
                }
            }
        }
        if (new File(dir, 'res').isDirectory()) fixRes(new File(dir, 'res'))
    }
    a.file = jar
    a.artifactHandler = jarHandler
    def rtxt = new File(dir, 'R.txt')
    if (new File(dir, 'res').isDirectory()) resDirs << new File(dir, 'res')
    if (rtxt.exists() && rtxt.length() > 0) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def rDir = new File(target, 'generated-sources/r')
new File(rDir, 'gen').mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').isDirectory()) cmd += ['-A', new File(base, 'src/main/assets').path]
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
// R goes one folder down: the pom's excludes of the given R files (com/pelrelio/R.java ...) would match it too.
cmd += ['-J', new File(rDir, 'gen').path, '-F', new File(target, 'pelrelio.ap_').path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed:\n' + err)

// android:lStar was dropped from the library res above; AppCompat still reads this field.
rDir.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    def text = f.text
    def m = text =~ /public static final int ColorStateListItem_lStar\s*=\s*(\d+);/
    if (m.find() && !text.contains('ColorStateListItem_android_lStar')) {
        f.text = text.replace(m.group(0), m.group(0) + "\n        public static final int ColorStateListItem_android_lStar=${m.group(1)};")
    }
}
