#!/usr/bin/env bash
# Developer aid, not part of the build: compiles everything that is in the build and lists the
# errors of both compilers, even where kotlinc fails (Maven then never reaches javac).
#   tools/check.sh [build dir, default target]   -> <build dir>/errors-kt.txt, <build dir>/errors-java.txt
# Several of these can run at once, each with its own build dir.
set -uo pipefail
cd "$(dirname "$0")/.."
B=$(realpath -m "${1:-target}")
mkdir -p "$B"
mvn -B -o -q "-Dbuild.dir=$B" dependency:build-classpath -Dmdep.outputFile="$B/cp.txt" -DincludeScope=compile -DexcludeTypes=aar >/dev/null 2>&1 \
  || mvn -B -q "-Dbuild.dir=$B" dependency:build-classpath -Dmdep.outputFile="$B/cp.txt" -DincludeScope=compile -DexcludeTypes=aar >/dev/null
mvn -B -o "-Dbuild.dir=$B" compile -Dmaven.main.skip > "$B/kotlin.log" 2>&1
grep -E '^\[ERROR\] /' "$B/kotlin.log" | sed "s#^\[ERROR\] $B/app-src/#src/main/java/#" > "$B/errors-kt.txt"
find "$B/app-src" "$B/generated-sources/r" stubs/libs -name '*.java' 2>/dev/null > "$B/java-files.txt"
rm -rf "$B/javac-out"; mkdir -p "$B/javac-out"
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -d "$B/javac-out" \
  -cp "$B/classes:$(cat "$B/cp.txt")" @"$B/java-files.txt" > "$B/javac.log" 2>&1
grep -E '\.java:[0-9]+: error:' "$B/javac.log" | sed "s#^$B/app-src/#src/main/java/#" > "$B/errors-java.txt"
echo "kotlin errors: $(wc -l < "$B/errors-kt.txt")  java errors: $(wc -l < "$B/errors-java.txt")"
