#!/usr/bin/env python3
"""Android build step that Maven runs at generate-sources (there is no Gradle here).

0. Links each source file of src/main/java but those that build/excluded.txt names, and each file
   of stubs/, into target/src, which the compilers read.
1. Unpacks each AAR that Maven copied to target/aar: its classes.jar (and libs/*.jar) into
   target/classes, so that they are on the compile and test class paths.
2. Copies each AAR's res/ to target/aar-res, rewriting the few things that Debian's aapt 1 (with
   the API 29 framework) cannot read: <id> and <macro> tags, formats on android: attributes,
   one attribute that two libraries declare with different formats, android:lStar, and the
   resource folders for API 30 and newer.
3. Runs aapt on src/main/res and those folders: target/resources.ap_ and R for the app and for
   com.zentenix.notchscreenview; then R for each library package with the fields of its R.txt.
   All R classes, and the BuildConfig that Gradle would make, are compiled into target/classes.
4. Writes com/android/tools/test_config.properties, with which Robolectric finds the manifest,
   the resources and the assets.
"""
import os
import re
import shutil
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.zentenix.notchscreenviex"
EXTRA_PACKAGES = ["com.zentenix.notchscreenview"]
NEW_API_DIR = re.compile(r"-v(3\d|[4-9]\d)\b")


def unpack_aars():
    """Returns [(package, res folder)] of the AARs, in a fixed order."""
    aars, classes = os.path.join(TARGET, "aar"), os.path.join(TARGET, "classes")
    out = os.path.join(TARGET, "aar-x")
    os.makedirs(classes, exist_ok=True)
    libs = []
    for name in sorted(os.listdir(aars)):
        if not name.endswith(".aar"):
            continue
        src, dest = os.path.join(aars, name), os.path.join(out, name[:-4])
        if not os.path.isdir(dest) or os.path.getmtime(dest) < os.path.getmtime(src):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(dest)
            jars = [os.path.join(dest, "classes.jar")]
            libdir = os.path.join(dest, "libs")
            if os.path.isdir(libdir):
                jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
            for jar in filter(os.path.isfile, jars):
                with zipfile.ZipFile(jar) as z:
                    # META-INF holds signatures and manifests, but also the .kotlin_module files
                    # through which Kotlin finds a library's top-level functions.
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")
                                           or n.endswith(".kotlin_module")])
        manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        libs.append((package, os.path.join(dest, "res")))
    return libs


def rewrite_values(text, formats):
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r"<macro [^>]*>[^<]*</macro>", "", text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # formats on platform attributes, and formats that an earlier library gave otherwise

    def attr(m):
        tag = m.group(0)
        name = re.search(r'name="([^"]+)"', tag).group(1)
        fmt = re.search(r'format="([^"]+)"', tag)
        if not fmt:
            return tag
        if name.startswith("android:") or formats.setdefault(name, fmt.group(1)) != fmt.group(1):
            return re.sub(r'\s*format="[^"]+"', "", tag)
        return tag
    return re.sub(r"<attr [^>]*>", attr, text)


def copy_res(libs):
    out = os.path.join(TARGET, "aar-res")
    shutil.rmtree(out, ignore_errors=True)
    formats, folders = {}, []
    for package, res in libs:
        if not os.path.isdir(res):
            continue
        macros = {}
        for dirpath, _, files in os.walk(res):
            for f in files:
                if f.endswith(".xml"):
                    text = open(os.path.join(dirpath, f), encoding="utf-8").read()
                    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
        dest = os.path.join(out, os.path.basename(os.path.dirname(res)))
        for sub in sorted(os.listdir(res)):
            if NEW_API_DIR.search(sub):
                continue
            os.makedirs(os.path.join(dest, sub))
            for f in sorted(os.listdir(os.path.join(res, sub))):
                src, to = os.path.join(res, sub, f), os.path.join(dest, sub, f)
                if not f.endswith(".xml"):
                    shutil.copyfile(src, to)
                    continue
                text = open(src, encoding="utf-8").read()
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
                if sub.startswith("values"):
                    text = rewrite_values(text, formats)
                else:  # aapt 1 wants an id declared before a reference to it
                    text = text.replace('"@id/', '"@+id/')
                open(to, "w", encoding="utf-8").write(text)
        if os.path.isdir(dest):
            folders.append(dest)
    return folders


def library_r(libs, symbols, gen):
    """R.java of each library package with the fields of its R.txt, valued as aapt gave them."""
    values = {}
    for line in open(symbols, encoding="utf-8"):
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        values[(kind, rtype, name)] = value
    for package, res in libs:
        fields, rtxt = {}, os.path.join(os.path.dirname(res), "R.txt")
        for line in open(rtxt, encoding="utf-8") if os.path.isfile(rtxt) else ():
            kind, rtype, name = line.split(" ", 3)[:3]
            # the dropped android:lStar reads the library's own lStar attribute of the same styleable
            key = (kind, rtype, name.replace("_android_lStar", "_lStar"))
            if key in values:
                value = values[key]
                java = "int[]" if kind == "int[]" else "int"
                if kind == "int[]":
                    value = "new int[]" + value
                fields.setdefault(rtype, []).append(f"    public static {java} {name} = {value};")
        if not fields:
            continue
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
            f.write(f"package {package};\n\npublic final class R {{\n")
            for rtype in sorted(fields):
                body = "\n".join(fields[rtype])
                f.write(f"  public static final class {rtype} {{\n{body}\n  }}\n")
            f.write("}\n")


def link_sources():
    """target/src: a link to each file of src/main/java but the excluded ones, and to each file of stubs/."""
    out = os.path.join(TARGET, "src")
    shutil.rmtree(out, ignore_errors=True)
    with open(os.path.join(ROOT, "build", "excluded.txt"), encoding="utf-8") as f:
        excluded = {line.split()[0] for line in f if line.strip() and not line.startswith("#")}
    for top in (os.path.join(ROOT, "src", "main", "java"), os.path.join(ROOT, "stubs")):
        for dirpath, _, files in os.walk(top):
            for name in files:
                path = os.path.relpath(os.path.join(dirpath, name), top)
                if name.endswith((".kt", ".java")) and path not in excluded:
                    link = os.path.join(out, path)
                    os.makedirs(os.path.dirname(link), exist_ok=True)
                    os.symlink(os.path.join(top, path), link)


def main():
    link_sources()
    libs = unpack_aars()
    folders = copy_res(libs)
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    args = ["aapt", "package", "-f", "-m", "--non-constant-id", "--auto-add-overlay",
            "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
            "-S", os.path.join(ROOT, "src/main/res")]
    for folder in folders:
        args += ["-S", folder]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        args += ["-A", assets]
    args += ["-I", FRAMEWORK, "-J", gen, "-F", apk, "--output-text-symbols", TARGET,
             "--extra-packages", ":".join(EXTRA_PACKAGES)]
    if os.spawnvp(os.P_WAIT, "aapt", args):
        sys.exit("aapt failed")
    library_r(libs, os.path.join(TARGET, "R.txt"), gen)
    # BuildConfig, which Gradle would make: the code imports it from this package
    with open(os.path.join(gen, "com", "zentenix", "notchscreenview", "BuildConfig.java"), "w") as f:
        f.write("package com.zentenix.notchscreenview;\n\npublic final class BuildConfig {\n"
                "  public static final boolean DEBUG = false;\n"
                f'  public static final String APPLICATION_ID = "{APP_PACKAGE}";\n}}\n')
    classes = os.path.join(TARGET, "classes")
    sources = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs]
    if os.spawnvp(os.P_WAIT, "javac", ["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes] + sources):
        sys.exit("javac failed on R")
    config = os.path.join(classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n")
        f.write(f"android_resource_apk={apk}\n")
        f.write(f"android_merged_assets={assets}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
