// One Spigot server per run, started through the README's start script in a fresh folder on a free
// port, with its console on stdin; players are mineflayer bots made by bot().
import { spawn } from 'node:child_process'
import fs from 'node:fs'
import net from 'node:net'
import path from 'node:path'
import mineflayer from 'mineflayer'

const root = path.resolve(import.meta.dirname, '../../..')
export const dir = path.join(root, 'target/e2e-server') // kept until the next run
fs.rmSync(dir, { recursive: true, force: true })
fs.mkdirSync(dir, { recursive: true })
export const data = (f) => path.join(dir, 'plugins/CowBattle', f)
export const sleep = (ms) => new Promise((r) => setTimeout(r, ms))
let port, server, log = ''

export async function until (fn, what, ms = 15000) {
  for (const end = Date.now() + ms; Date.now() < end; await sleep(100)) {
    const v = await Promise.resolve().then(fn).catch(() => null)
    if (v) return v
  }
  throw new Error('timed out waiting for ' + what)
}

export async function start () {
  port ??= await new Promise((r) => { const s = net.createServer().listen(0, '127.0.0.1', () => { const p = s.address().port; s.close(() => r(p)) }) })
  fs.writeFileSync(path.join(dir, 'bukkit.yml'), 'settings:\n  connection-throttle: 0\n')
  const from = log.length
  server = spawn(path.join(root, 'run-server.sh'), { env: { ...process.env, SERVER_DIR: dir, PORT: port, EULA: 'true' } })
  server.stdout.on('data', (d) => { log += d })
  server.stderr.on('data', (d) => { log += d })
  await until(() => /Done \(/.test(log.slice(from)), 'server start', 180000)
  // no mobs to hit the bots, and no healing to hide a hit
  await run('gamerule doMobSpawning false')
  await run('gamerule naturalRegeneration false')
}

export async function stop () {
  server.stdin.write('stop\n')
  await new Promise((r) => server.exitCode === null ? server.on('exit', r) : r())
}

// Runs a console command; with a pattern, waits until the log after it matches.
export async function run (cmd, pattern) {
  const from = log.length
  server.stdin.write(cmd + '\n')
  if (pattern) return until(() => log.slice(from).match(pattern), pattern)
  await sleep(300)
}
export const uuid = (b) => log.match(`UUID of player ${b.username} is (\\S+)`)[1]

export async function bot (username) {
  // no physics: mineflayer turns a velocity packet of 1.8 into NaN and sends it, which the server kicks for
  const b = mineflayer.createBot({ host: '127.0.0.1', port, username, version: '1.8.8', auth: 'offline', physicsEnabled: false })
  b.chat_ = []
  b.on('message', (m) => b.chat_.push(m.toString()))
  // what each entity id is shown as: mineflayer drops players it has no tab list entry for
  b.seen_ = {}
  b._client.on('named_entity_spawn', (p) => { b.seen_[p.entityId] = 'player' })
  b._client.on('spawn_entity_living', (p) => { b.seen_[p.entityId] = b.registry.mobs[p.type].name })
  await new Promise((r, j) => { b.once('spawn', r); b.once('kicked', j); b.once('error', j) })
  return b
}

// Waits for a chat line matching the pattern that arrived after `from` lines.
export const chat = (b, pattern, from = 0, ms) => until(() => b.chat_.slice(from).find((l) => pattern.test(l)), pattern, ms)
export const say = async (b, text, pattern, ms) => { const n = b.chat_.length; b.chat(text); return pattern && chat(b, pattern, n, ms) }
